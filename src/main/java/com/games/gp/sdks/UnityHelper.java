package com.games.gp.sdks;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to the Unity game. Never throws: a failure is only logged.
 */
public class UnityHelper {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // A null or empty object name is logged and dropped before reaching Unity.
        if (gameObject == null || gameObject.isEmpty()) {
            Logger.e("UnitySendMessage without object: " + method);
            return;
        }
        try {
            // A null message becomes ""; Throwable is caught so that link errors are also only
            // logged.
            UnityPlayer.UnitySendMessage(gameObject, method, message == null ? "" : message);
        } catch (Throwable e) {
            Logger.e("UnitySendMessage failed: " + gameObject + "." + method + " " + e);
        }
    }
}
