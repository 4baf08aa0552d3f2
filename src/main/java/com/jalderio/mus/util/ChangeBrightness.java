/*
 * Runnable that sets the current activity's window brightness from its two public fields. Callers
 * set auto and brightness, then run it.
 */
package com.jalderio.mus.util;

import android.app.Activity;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class ChangeBrightness implements Runnable {

    public boolean auto = false;//自动调节亮度
    public int brightness = 100;//亮度

    @Override
    public void run() {
        Activity activity = UnityPlayer.currentActivity;
        WindowManager.LayoutParams params=activity.getWindow().getAttributes();
        if(auto){
            //自动调节亮度
            if(brightness == -2){
                // In auto mode, -2 picks a fixed low level of 5/255 (about 0.0196) instead of
                // following the system.
                params.screenBrightness=5*0.003921569f;
            }
            else{
                params.screenBrightness=-1.0f;//在0和1之间，-1为跟随系统,则不会跟手机的系统亮度设置产生冲突
            }
        }
        else{
            // Clamps the value into 5..255 and writes it back to the field: 300 becomes 255,
            // giving 1.0, and 0 becomes 5, giving about 0.0196.
            if(brightness < 5)
                brightness = 5;
            else if(brightness > 255)
                brightness = 255;
            // 将0~255的亮度值换算为0~1.0
            params.screenBrightness=brightness*0.003921569f;
        }
        activity.getWindow().setAttributes(params);
    }

}
