package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Base of the SDK's screens built in code. Sizes are given for a 720 px short screen side and
 * scaled to the device.
 */
public class BaseDialog extends Dialog {
    private static final float DESIGN_SHORT_SIDE = 720f;

    /** Device pixels per design pixel. */
    protected float scale;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a 1080x1920 screen gives 1080 / 720 = 1.5 in either orientation.
        scale = Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_SHORT_SIDE;
    }

    /** A design size in device pixels. */
    public int getWidth(int designPx) {
        // Truncates: 101 design px at scale 1.5 gives 151.
        return (int) (designPx * scale);
    }
}
