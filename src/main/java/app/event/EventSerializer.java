package app.event;

import com.google.gson.JsonArray;

/**
 * Body of an ad event upload: the events as one JSON array.
 */
public class EventSerializer {

    public String serialize(JsonArray events) {
        return events == null ? "[]" : events.toString();
    }
}
