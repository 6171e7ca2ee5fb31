// Stand-in for the Facebook SDK (core): a Graph API request answered from the stand-in's own users:
// "me" or a user id gives {id, name, picture}, "me/friends" gives {"data": [friends]}; anything else,
// or no access token, gives an error answer. Answers arrive on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {
    /** The one user a stand-in sign-in gives. */
    public static final String STANDIN_USER_ID = "10000000001";
    private static final String[][] USERS = {
            {STANDIN_USER_ID, "Stand-in User"},
            {"10000000002", "Alice Standin"},
            {"10000000003", "Bob Standin"},
    };

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    /**
     * Parameters and method are ignored, so a user answer always carries id, name and picture
     * whatever fields are asked for, unlike the Graph API.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    /** The ids of the given user's friends: every other stand-in user. */
    public static List<String> friendIds(String userId) {
        List<String> ids = new ArrayList<>();
        for (String[] u : USERS) {
            if (!u[0].equals(userId)) {
                ids.add(u[0]);
            }
        }
        return ids;
    }

    private GraphResponse answer() {
        try {
            if (accessToken == null) {
                return error("An active access token must be used to query information about the current user.");
            }
            String me = accessToken.getUserId();
            String path = graphPath.replaceAll("^/+", "");
            String[] parts = path.split("/");
            String who = "me".equals(parts[0]) ? me : parts[0];
            JSONObject json = null;
            if (parts.length == 1) {
                json = user(who);
            } else if (parts.length == 2 && "friends".equals(parts[1]) && user(who) != null) {
                JSONArray data = new JSONArray();
                for (String id : friendIds(who)) {
                    data.put(user(id));
                }
                json = new JSONObject().put("data", data)
                        .put("summary", new JSONObject().put("total_count", data.length()));
            }
            if (json == null) {
                return error("Unknown path components: /" + path);
            }
            return new GraphResponse(json, json.toString());
        } catch (Exception e) {
            return error(String.valueOf(e));
        }
    }

    private static JSONObject user(String id) throws Exception {
        for (String[] u : USERS) {
            if (u[0].equals(id)) {
                JSONObject picture = new JSONObject().put("data",
                        new JSONObject().put("url", "https://graph.standin.example/" + id + "/picture"));
                return new JSONObject().put("id", u[0]).put("name", u[1]).put("picture", picture);
            }
        }
        return null;
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, "{\"error\":{\"message\":" + JSONObject.quote(message) + ",\"type\":\"GraphMethodException\"}}");
    }
}
