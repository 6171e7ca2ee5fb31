// Stand-in for the Facebook SDK (core): a Graph API answer; an error answer has no JSON object.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final String raw;

    GraphResponse(JSONObject json, String raw) {
        this.json = json;
        this.raw = raw;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public String getRawResponse() {
        return raw;
    }
}
