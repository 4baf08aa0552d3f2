package com.jalderio.mus.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalderio.mus.newplugin.UnityInterface;
import com.jalderio.mus.util.BatteryReceiver;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** UnityPlugin's static calls, made as Unity makes them, over a Robolectric activity. */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storesValuesCopiesTextAndReadsTheDevice() {
        assertEquals("", UnityPlugin.GetShareValue("server"));
        UnityPlugin.SaveShareValue("server", "s12");
        assertEquals("s12", UnityPlugin.GetShareValue("server"));

        // Text copied in another app is read before the game has copied anything.
        UnityPlugin.clipboard = null;
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("code", "friend-7"));
        assertEquals("friend-7", UnityPlugin.GetTextFromClipboard());
        assertEquals("friend-7", UnityInterface.GetTextFromClipboard());

        UnityPlugin.CopyTextToClipboard("invite-code 42");
        idle();
        assertEquals("invite-code 42", UnityPlugin.GetTextFromClipboard());

        assertTrue(UnityPlugin.CheckAssetFileExit("Assembly-CSharp.bytes"));
        assertFalse(UnityPlugin.CheckAssetFileExit("missing.bytes"));
        assertEquals("1.27.21", UnityPlugin.GetVersion());
        assertEquals("com.global.mus", UnityPlugin.GetPackageName());
        String id = UnityPlugin.GetAndroidID();
        assertTrue(id, id.matches("[0-9A-F]{32}"));
        assertEquals(id, UnityPlugin.GetAndroidID());

        // Used memory is the total of /proc/meminfo less what the system reports as available.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 1 << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        long total = UnityPlugin.GetSubMemoryLine();
        assertTrue(total > 0);
        assertEquals(total - (1 << 20), UnityPlugin.GetCurUseMemorySize());
    }

    @Test
    public void reportsBatteryAndNetworkType() {
        BatteryReceiver.RegistBattery();
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        idle();
        assertEquals(90, UnityPlugin.GetCurBattery());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NONE", UnityPlugin.GetCurrentNetType());
        assertEquals(0, UnityPlugin.GetSignalStr());
        shadowOf(cm).setActiveNetworkInfo(mobile(TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("_2G", UnityPlugin.GetCurrentNetType());
        shadowOf(cm).setActiveNetworkInfo(mobile(TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals("_3G", UnityPlugin.GetCurrentNetType());
        shadowOf(cm).setActiveNetworkInfo(mobile(TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("_4G", UnityPlugin.GetCurrentNetType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", UnityPlugin.GetCurrentNetType());
    }

    private static NetworkInfo mobile(int subType) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, subType, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void showsToastPromptsOnceAndPostsNotificationOnItsChannel() {
        UnityPlugin.ShowToast("Saved");
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        UnityPlugin.FirstStartRequireAndroidNotificationPermission("Notifications off", "Turn them on");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals("Turn them on", shadowOf(prompt).getMessage().toString());
        ShadowAlertDialog.reset();
        UnityPlugin.FirstStartRequireAndroidNotificationPermission("Notifications off", "Turn them on");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        UnityPlugin.ShowNotification("Energy full____Come back and play");
        assertNotNull(nm.getNotificationChannel("mus_game_channel"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("mus_game_channel", n.getChannelId());
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(n.contentIntent.isImmutable());
    }

    @Test
    public void handsFilesToOtherAppsThroughTheFileProvider() throws Exception {
        File apk = new File(activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{1});
        UnityPlugin.InstallApk(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("content://com.global.mus.fileprovider/files/update.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        File shot = new File(activity.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{1});
        UnityPlugin.shareMsg("Share____Look____My castle____" + shot.getPath() + "____x");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("content://com.global.mus.fileprovider/cache/shot.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals("My castle", send.getStringExtra(Intent.EXTRA_TEXT));

        // With no image and an empty extra, plain text is shared.
        UnityPlugin.shareMsg("Share____Look____My castle________");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("text/plain", send.getType());
    }

    @Test
    public void brightnessCalls() {
        UnityPlugin.startAutoBrightness();
        assertTrue(UnityPlugin.isAutoBrightness());
        UnityPlugin.stopAutoBrightness();
        assertFalse(UnityPlugin.isAutoBrightness());
        UnityPlugin.saveBrightness(120);
        assertEquals(120, UnityPlugin.getScreenBrightness());
        UnityPlugin.setBrightness(300);
        idle();
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
