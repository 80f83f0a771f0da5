package com.dorlebex.events;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A bulk of logged events read from the store, sent to the server in one call.
 */
public class EventBulk {

    /**
     * Event id to JSON body, oldest first.
     */
    private final LinkedHashMap<Long, String> events;

    EventBulk(LinkedHashMap<Long, String> events) {
        this.events = events;
    }

    Set<Long> getIds() {
        return events.keySet();
    }

    /**
     * @return The events as a JSON array, or null when a body is not valid JSON.
     */
    @Override
    public String toString() {
        JSONArray array = new JSONArray();
        try {
            for (String body : events.values()) {
                array.put(new JSONObject(body));
            }
        } catch (JSONException e) {
            return null;
        }
        return array.toString();
    }
}
