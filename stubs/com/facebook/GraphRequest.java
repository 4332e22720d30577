/*
 * Stand-in for the Facebook Android SDK 4.x (a social graph service that is not here). The graph
 * here holds only the token's own user: a node request answers that user's id, name and picture,
 * an edge (friends, likes, ...) lists nobody, and a POST makes a new node id. It answers at once.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static int created;

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject answer = null;
        if (accessToken != null) {
            String userId = accessToken.getUserId();
            answer = new JSONObject();
            try {
                if (httpMethod == HttpMethod.POST) {
                    answer.put("id", userId + "_" + (++created));
                } else if (graphPath.replaceFirst("^/", "").contains("/")) {
                    answer.put("data", new JSONArray());
                } else {
                    answer.put("id", userId);
                    answer.put("name", "User " + userId);
                    answer.put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        callback.onCompleted(new GraphResponse(answer));
    }
}
