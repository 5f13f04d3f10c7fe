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
}
