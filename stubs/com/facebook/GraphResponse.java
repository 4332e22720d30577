/*
 * Stand-in for the Facebook Android SDK 4.x (a social graph service that is not here): the answer
 * to a graph request; without an access token there is no JSON.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "{Response: " + json + "}";
    }
}
