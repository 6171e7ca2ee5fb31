// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: a plain Activity (there is no Unity player).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
