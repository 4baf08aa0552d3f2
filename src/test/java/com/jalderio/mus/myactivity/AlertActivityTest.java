package com.jalderio.mus.myactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalderio.mus.unityactivity.UnityActivity;
import com.jalderio.mus.util.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    @Test
    public void okBringsTheGameForwardAndHomeClosesTheAlert() {
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class).setup().get();
        TextView title = alert.findViewById(NotificationHelper.GetIdByName("alertTitle", alert));
        assertEquals("Mus", title.getText().toString());

        alert.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(alert.getMainLooper()).idle();
        assertTrue(alert.isFinishing());

        alert = Robolectric.buildActivity(AlertActivity.class).setup().get();
        alert.findViewById(NotificationHelper.GetIdByName("alert_ok_btn", alert)).performClick();
        assertTrue(alert.isFinishing());
        Intent next = shadowOf(alert).getNextStartedActivity();
        assertEquals(UnityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }
}
