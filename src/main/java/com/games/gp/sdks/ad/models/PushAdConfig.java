package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.inf.AdResultCallback;

/**
 * One show request: who to call back, where, which item, and how to place banners and natives.
 */
public class PushAdConfig {
    public AdResultCallback callback = null;
    public int position = 0;
    public PushItem mItem = null;
    public PushType realAdType = PushType.Null;
    // ARGB background of a banner or native view
    public int bgColor = 0;
    public int xOfLeftBottom = 0;
    public int yOfLeftBottom = 0;
    public int height = 0;
    // true puts a banner at the bottom, false at the top
    public boolean bottom = true;

    public PushAdConfig() {
    }
}
