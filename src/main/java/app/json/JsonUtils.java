package app.json;

import com.google.gson.Gson;

/**
 * The one Gson instance the ad config and the key-value store share.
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
