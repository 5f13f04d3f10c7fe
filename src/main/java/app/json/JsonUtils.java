package app.json;

import com.google.gson.Gson;

/**
 * One shared Gson with default settings.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The JSON array as a list of clazz; an empty or broken text gives an empty list. */
    public static <T> java.util.List<T> fromJsonList(Class<T> clazz, String json) {
        java.util.List<T> list = new java.util.ArrayList<>();
        try {
            com.google.gson.JsonArray array = com.google.gson.JsonParser.parseString(json).getAsJsonArray();
            for (com.google.gson.JsonElement element : array) {
                list.add(GSON.fromJson(element, clazz));
            }
        } catch (RuntimeException e) {
            // not a JSON array: nothing stored yet
        }
        return list;
    }
}
