// Stand-in for the com.andr.extend Controller library: initialising it does nothing.
package com.andr.extend;

import android.content.Context;

public class Controller {
    private static final Controller instance = new Controller();

    public static Controller getInstance() {
        return instance;
    }

    public void initialize(Context context, String config) {
    }
}
