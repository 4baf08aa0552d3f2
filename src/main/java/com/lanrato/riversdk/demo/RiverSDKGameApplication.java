/*
 * Application subclass that installs MultiDex on the base context before calling the superclass
 * attach step, so that step can already load classes from secondary dex files.
 */
package com.lanrato.riversdk.demo;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.lanrato.riversdk.core.RiverSDKApplication;

public class RiverSDKGameApplication extends RiverSDKApplication {

    @Override
    protected void attachBaseContext(Context level) {
        MultiDex.install(level);
        super.attachBaseContext(level);
    }
}
