/*
 * Stand-in for the Unity player's activity (com.unity3d.player.UnityPlayerActivity): a plain
 * Activity whose onCreate makes itself the player's current activity. No engine runs in it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
