// Stand-in for Unity's com.unity3d.player.UnityPlayer: each message to the game is printed as
// "UnitySendMessage object.method(message)" and kept as "object.method(message)" for tests.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final List<String> messages = new ArrayList<>();

    /**
     * Unity would call methodName on the named GameObject; this stub only records and prints the
     * message.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + "(" + message + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }

    /** A copy of the messages sent so far, oldest first. */
    public static List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }
}
