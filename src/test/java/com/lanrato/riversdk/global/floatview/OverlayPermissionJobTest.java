package com.lanrato.riversdk.global.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.callback.PermissionDialogListener;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.global.floatview.view.GlobalApplyPermissionDialog;
import com.lanrato.riversdk.manager.FloatWindowHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The game helper's overlay permission: without it the permission dialog asks, a confirm opens
 * the system page that grants it, and the player's choice reaches the listener once.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayPermissionJobTest {

    @Test
    public void missingOverlayPermissionIsAskedForAndConfirmOpensTheSystemPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatWindowHelper helper = new FloatWindowHelper(activity);
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(helper.hasOverlayPermission(activity));

        List<String> choices = new ArrayList<>();
        new GlobalApplyPermissionDialog(activity, new PermissionDialogListener() {
            @Override
            public void onCancel() {
                choices.add("cancel");
            }

            @Override
            public void onConfirm() {
                choices.add("confirm");
                helper.requestOverlayPermission(activity);
            }

            @Override
            public void onNeverShow() {
                choices.add("never");
            }
        }).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ResourceUtils.getString(activity, "g1_sdk_float_permission_content"),
                ((TextView) dialog.findViewById(ResourceUtils.getResourceId(activity, "tv_permission_content"))).getText().toString());
        ((Button) dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_permission_confirm"))).performClick();
        dialog.cancel();

        assertEquals(List.of("confirm"), choices);
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(helper.hasOverlayPermission(activity));
    }
}
