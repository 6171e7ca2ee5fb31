package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.games.gp.sdks.Logger;

import java.io.InputStream;

/**
 * Loads the SDK's images from the app's assets.
 */
public class SDKDrawableUtil {
    private static SDKDrawableUtil _instance = null;

    private Context mContext;

    private SDKDrawableUtil(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized SDKDrawableUtil getInstance(Context context) {
        if (_instance == null) {
            _instance = new SDKDrawableUtil(context);
        }
        return _instance;
    }

    /**
     * An image such as "assets/adImg/x.png" scaled by scale; null when it cannot be read.
     */
    public Drawable getDrawable(String path, float scale) {
        // AssetManager paths are relative to assets/, so "assets/adImg/x.png" opens "adImg/x.png".
        String name = path.startsWith("assets/") ? path.substring("assets/".length()) : path;
        try (InputStream in = mContext.getAssets().open(name)) {
            Bitmap bmp = BitmapFactory.decodeStream(in);
            if (bmp == null) {
                return null;
            }
            // At least 1 pixel, since createScaledBitmap rejects a zero size: 2 px at scale 0.2
            // rounds to 0 and becomes 1.
            int w = Math.max(1, Math.round(bmp.getWidth() * scale));
            int h = Math.max(1, Math.round(bmp.getHeight() * scale));
            return new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bmp, w, h, true));
        } catch (Exception e) {
            Logger.e("getDrawable " + path + ": " + e);
            return null;
        }
    }
}
