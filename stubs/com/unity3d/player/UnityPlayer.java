/*
 * Stand-in for the Unity player (com.unity3d.player.UnityPlayer), the host engine that is not
 * rebuilt here. It holds the current activity and records every message sent to Unity's
 * GameObjects, printing each one, so that a run or a test can read them.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent so far, as "gameObject|method|message". */
    public static final List<String> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "|" + method + "|" + message;
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }
}
