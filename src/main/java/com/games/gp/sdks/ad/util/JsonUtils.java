package com.games.gp.sdks.ad.util;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * The int at key, also from a numeric string; def when missing or not a number.
     */
    public static int GetInt(JSONObject json, String key, int def) {
        // json must not be null. optInt also reads numeric strings and returns def for anything
        // else.
        return json.optInt(key, def);
    }
}
