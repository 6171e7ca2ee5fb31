package com.games.gp.sdks;

import android.content.Intent;

/** The arguments of an Activity.onActivityResult call. */
public class ActivityResultData {
    public int requestCode;
    public int resultCode;
    public Intent intent;

    /**
     * Stores the three values as given; intent may be null when the result carries no data.
     */
    public ActivityResultData(int requestCode, int resultCode, Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }
}
