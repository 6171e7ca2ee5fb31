package com.games.gp.sdks.account;

import android.content.Context;

public class Res {

    /** A string resource looked up by name; "" when there is none. */
    public static String getString(Context context, String name) {
        // The "" default means a missing name never yields null.
        return Utils.getString(context, name, "");
    }
}
