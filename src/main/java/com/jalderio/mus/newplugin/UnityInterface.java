/*
 * Exposes device queries and account, payment, role and sharing calls as static methods, each
 * forwarding to the UnityInterfaceImp singleton or to static helpers on UnityInterfaceImp and
 * SdkInterfaceImp. Device and clipboard queries run on the calling thread and return their result
 * directly. Most SDK actions are posted to UnityPlayer.currentActivity's UI thread and return at
 * once, so the caller learns nothing about their outcome here. Several actions take one packed
 * string whose fields are separated by "__" and read by fixed position. Parsing happens before
 * posting, so a short or malformed string throws on the calling thread and nothing is posted.
 */
package com.jalderio.mus.newplugin;

import android.content.Context;
import android.util.Log;

import com.jalderio.mus.interfaceDir.SdkInterfaceImp;
import com.jalderio.mus.util.Logger;
import com.jalderio.mus.util.NotificationHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class UnityInterface {
    //获取当前电量情况
    public static int GetCurBattery() {
        // Reads UnityInterfaceImp.instance on each call, so that singleton must already be set
        // before any of these instance-based methods is used.
        return UnityInterfaceImp.instance.getCurBattery();
    }

    //返回SDK的初始化状态
    public static int Get37SDKInitStatus() {
        // Returns the current value of the static SDK_INIT_STATUS field kept by SdkInterfaceImp,
        // read at the moment of the call and logged without changing it.
        int initStatus = SdkInterfaceImp.SDK_INIT_STATUS;
        Logger.d("call GetSDKInitStatus:" + initStatus);
        return initStatus;
    }

    public static void RestartApplication() {
        // The gid decides which restart routine runs, and it is fetched through getGid below,
        // which also writes a log line.
        String GidPid = UnityInterface.getGid();
        Logger.d("Restart App GidPid is " + GidPid);
        // Only an exact, case-sensitive match with this one string selects
        // restartApplicationForJJ; every other gid takes the ordinary restart path.
        if (GidPid.equals("1006471__318")) {
            UnityInterfaceImp.instance.restartApplicationForJJ();
        } else {
            UnityInterfaceImp.instance.restartApplication();
        }
    }

    public static void showSQWebDialog(String url) {
        // Calls a static method on UnityInterfaceImp rather than going through the instance, and
        // is not posted to the UI thread here.
        UnityInterfaceImp.showSQWebDialog(url);
    }

    public static void CopyTextToClipboard(final String text) {
        UnityInterfaceImp.instance.CopyTextToClipboard(text);
    }

    public static String GetTextFromClipboard() {

        return UnityInterfaceImp.instance.GetTextFromClipboard();
    }

    public static int GetCameraNum() {
        return UnityInterfaceImp.instance.GetCameraNum();
    }

    public static boolean IsCameraCanUse() {
        return UnityInterfaceImp.instance.IsCameraCanUse();
    }

    public static void RequestCameraPermission() {
        UnityInterfaceImp.instance.RequestCameraPermission();
    }

    public static void RequestRecordPermission() {
        UnityInterfaceImp.instance.RequestRecordPermission();
    }

    public static void RequestWritePermission() {
        UnityInterfaceImp.instance.RequestWritePermission();
    }

    public static boolean IsHasSomePermission(String permissionStr) {
        return UnityInterfaceImp.instance.IsHasSomePermission(permissionStr);
    }

    public static boolean IsHasWriteSettingsPermission() {
        return UnityInterfaceImp.instance.IsHasWriteSettingsPermission();
    }

    public static String GetPhoneMsg() {
        return UnityInterfaceImp.instance.GetPhoneMsg();
    }

    public static void InstallApk(String apkPath) {
        UnityInterfaceImp.instance.InstallApk(apkPath);
    }

    public static String GetVersion() {
        return UnityInterfaceImp.instance.GetVersion();
    }

    public static String GetCurrentNetType() {
        return UnityInterfaceImp.instance.GetCurrentNetType();
    }

    public static int GetSignalStr() {
        return UnityInterfaceImp.instance.GetSignalStr();
    }

    public static String GetIMEI() {
        return UnityInterfaceImp.instance.GetIMEI();
    }

    public static long GetSubMemoryLine() {
        return UnityInterfaceImp.instance.GetSubMemoryLine();
    }

    public static long GetCurUseMemorySize() {
        return UnityInterfaceImp.instance.GetCurUseMemorySize();
    }

    public static long GetFreeDiskSpace() {
        // Static call as well, so it does not depend on UnityInterfaceImp.instance being set.
        return UnityInterfaceImp.GetFreeDiskSpace();
    }

    public static String GetAndroidID() {
        return UnityInterfaceImp.instance.GetAndroidID();
    }

    public static boolean isAutoBrightness() {
        return UnityInterfaceImp.instance.isAutoBrightness();
    }

    public static int getScreenBrightness() { // 返回当前屏幕亮度
        return UnityInterfaceImp.instance.getScreenBrightness();
    }

    public static void setBrightness(int birghtness) { // 设置亮度
        // The value is passed through unchanged; no range check happens at this level.
        UnityInterfaceImp.instance.setBrightness(birghtness);
    }

    public static void stopAutoBrightness() { // 停止自动亮度调节
        UnityInterfaceImp.instance.stopAutoBrightness();
    }

    public static void startAutoBrightness() { // 开启亮度自动调节
        UnityInterfaceImp.instance.startAutoBrightness();
    }

    public static void saveBrightness(int birghtness) { // 保存亮度设置状态
        UnityInterfaceImp.instance.saveBrightness(birghtness);
    }

    public static String SDKGetUICurCid() {
        return UnityInterfaceImp.instance.SDKGetCurCid();
    }

    public static String SDKGetUICid() {
        return UnityInterfaceImp.instance.SDKGetCid();
    }

    public static String getGid() {

        Logger.d("-------------------------getgid and pid-------------------------");
        return SdkInterfaceImp.GetGid();
    }

    public static void ExitGame() {
        UnityExitGameInterface.ExitGame();
    }

    public static void init37SDK() {
        Logger.d("-------------------------initTWSDK-------------------------");
        // The runnable reads UnityInterfaceImp.instance when it runs on the UI thread, not when it
        // is posted, and init37SDK returns before initialisation has happened.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.init37SDK();
            }
        });
    }

    public static void GetNotification() {
        // Uses the application context rather than the activity itself, and sends the fixed
        // strings "11" and "22" as the notification's two text arguments.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        NotificationHelper.SendNotification(context, "11", "22");
    }

    public static void SDKLogin() {
        Logger.d("-------------------------SDKLogin-------------------------");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.SDKLogin();
            }
        });
    }

    public static void SDKChangeAccount() {
        Logger.d("-------------------------SDKChangeAccount-------------------------");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.SDKChangeAccount();
            }
        });
    }

    public static void SDKPay(String parm) {
        // Expects at least twelve fields in this order: orderId, productID, productCoinType,
        // serverId, serverName, externParam, userId, roleName, roleLevel, money, ratio,
        // purchaseType. Fields after the twelfth are ignored. Because split drops trailing empty
        // strings, an empty purchaseType at the end leaves eleven pieces and parmS[11] throws.
        String[] parmS = parm.split("__");
        final String orderId = parmS[0];
        final String productID = parmS[1];
        final String productCoinType = parmS[2];
        final String serverId = parmS[3];
        final String serverName = parmS[4];
        final String externParam = parmS[5];
        final String userId = parmS[6];
        final String roleName = parmS[7];
        // The last four fields are converted here, so a non-numeric value throws
        // NumberFormatException before anything is posted. For example, "...__10__6.99__100__1"
        // gives roleLevel 10, money 6.99f, ratio 100 and purchaseType 1.
        final int roleLevel = Integer.parseInt(parmS[8]);
        final float money = Float.parseFloat(parmS[9]);
        final int ratio = Integer.parseInt(parmS[10]);
        final int purchaseType = Integer.parseInt(parmS[11]);

        Logger.d("-------------------------SDKPay-------------------------\n" + parm);
        // All twelve values are final locals captured by the runnable, which is why parsing must
        // be finished before posting.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.SDKPay(orderId, productID, productCoinType,
                        serverId, serverName, externParam,
                        userId, roleName, roleLevel,
                        money, ratio, purchaseType);
            }
        });
    }

    public static void SDKCreateRole(String parm) {
        // Reads nine string fields without conversion: serverId, serverName, roleId, roleName,
        // roleLevel, balance, partyName, vipLevel and the creation time. A trailing empty creation
        // time is dropped by split and makes parmS[8] throw.
        String[] parmS = parm.split("__");
        final String serverId = parmS[0];
        final String serverName = parmS[1];
        final String roleId = parmS[2];
        final String roleName = parmS[3];
        final String roleLevel = parmS[4];
        final String balance = parmS[5];
        final String partyName = parmS[6];
        final String vipLevel = parmS[7];

        final String roleCTime = parmS[8];

        Logger.d("-------------------------SDKCreateRole-------------------------\n" + parm);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.SDKCreateRole(serverId, serverName,
                        roleId, roleName, roleLevel,
                        balance, partyName, vipLevel, roleCTime);
            }
        });
    }

    public static void SDKSubmitRole(String parm) {
        // Uses the same nine-field layout as SDKCreateRole and is reported as SDKSubmitRoleInfo,
        // with an empty level time, which that layout lacks.
        String[] parmS = parm.split("__");
        final String serverId = parmS[0];
        final String serverName = parmS[1];
        final String roleId = parmS[2];
        final String roleName = parmS[3];
        final String roleLevel = parmS[4];
        final String balance = parmS[5];
        final String partyName = parmS[6];
        final String vipLevel = parmS[7];

        final String roleCTime = parmS[8];

        Logger.d("-------------------------SDKSubmitRole-------------------------\n" + parm);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The empty string passed last stands in for the level time that SDKSubmitRoleInfo
                // otherwise takes from the tenth field.
                UnityInterfaceImp.instance.SDKSubmitRoleInfo(serverId, serverName,
                        roleId, roleName, roleLevel,
                        balance, partyName, vipLevel, roleCTime, "");
            }
        });
    }

    public static void SDKSubmitRoleInfo(String parm) {
        // serverId
        // serverName
        // roleId
        // roleName
        // roleLevel
        // balance
        // partyName
        // vipLevel
        // roleLevelCTime
        // roleLevelMTime
        String[] parmS = parm.split("__");
        // Logs through android.util.Log with the tag "UnityActivity" as well as through Logger
        // below. Reading parmS[0] is always possible, because splitting even an empty string
        // yields one element.
        Log.d("UnityActivity", "SDKSubmitRoleInfo  " + parm + "  " + parmS.length + " " + parmS[0]);
        final String serverId = parmS[0];
        final String serverName = parmS[1];
        final String roleId = parmS[2];
        final String roleName = parmS[3];
        final String roleLevel = parmS[4];
        final String balance = parmS[5];
        final String partyName = parmS[6];
        final String vipLevel = parmS[7];
        final String roleCTime = parmS[8];
        // Ten fields are required here, one more than SDKCreateRole. A string with only nine
        // fields throws at this index.
        final String levelTime = parmS[9];

        Logger.d("-------------------------SDKSubmitRoleInfo-------------------------\n" + parm);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.SDKSubmitRoleInfo(serverId, serverName,
                        roleId, roleName, roleLevel,
                        balance, partyName, vipLevel, roleCTime, levelTime);
            }
        });
    }

    public static void SDKUpgradeRoleInfo(String parm) {
        // Uses the same ten-field layout as SDKSubmitRoleInfo but hands the values to the
        // instance's SDKUpgradeRoleInfo. The log label below reuses the SDKSubmitRoleInfo text, so
        // log lines alone do not tell the two calls apart.
        String[] parmS = parm.split("__");
        final String serverId = parmS[0];
        final String serverName = parmS[1];
        final String roleId = parmS[2];
        final String roleName = parmS[3];
        final String roleLevel = parmS[4];
        final String balance = parmS[5];
        final String partyName = parmS[6];
        final String vipLevel = parmS[7];
        final String roleCTime = parmS[8];
        final String levelTime = parmS[9];

        Logger.d("-------------------------SDKSubmitRoleInfo-------------------------\n" + parm);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.SDKUpgradeRoleInfo(serverId, serverName,
                        roleId, roleName, roleLevel,
                        balance, partyName, vipLevel, roleCTime, levelTime);
            }
        });
    }

    public static void SDKLogout() {
        Logger.d("-------------------------SDKLogout-------------------------1");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.SDKLogout();
            }
        });
    }

    public static int GetScreenAdapationHeight() {
        // Static and synchronous, so the height is computed on the calling thread.
        return UnityInterfaceImp.GetScreenAdapationHeight();
    }

    public static void SDKPresentUserCenterView() {
        Logger.d("-------------------------SDKPresentUserCenterView-------------------------1");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.SDKPresentUserCenterView();
            }
        });
    }

    public static void SDKPresentFAQView() {
        Logger.d("-------------------------SDKPresentFAQView-------------------------1");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.SDKPresentFAQView();
            }
        });
    }

    public static void sqSDKOpenLink(String url) {
        Logger.d("-------------------------SDKFBInGameFriendInfo-------------------------1");
        // The url parameter is captured directly by the runnable, which compiles because it is
        // effectively final; it is not parsed or checked here.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.sqSDKOpenLink(url);
            }
        });

    }

    public static void SDKFBInGameFriendInfo(String args) {
        Logger.d("-------------------------SDKFBInGameFriendInfo-------------------------1");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // args is forwarded whole; any structure inside it is handled by the instance
                // method.
                UnityInterfaceImp.instance.SDKFBInGameFriendInfo(args);
            }
        });
    }

    public static void eventDot(String parm) {
        // Needs exactly the first three fields: type, name and value. For "click__start__1" the
        // three are "click", "start" and "1". A value left empty at the end is dropped by split
        // and makes parmS[2] throw.
        String[] parmS = parm.split("__");
        final String eventtype = parmS[0];
        final String eventname = parmS[1];
        final String eventvalue = parmS[2];

        Logger.d("-------------------------eventDot-------------------------\n" + parm);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.eventDot(eventtype, eventname, eventvalue);
            }
        });
    }

    public static void SDKShareToSocialApp(String parm) {
        // Nine fields are required, and isAward and sType stay as strings. Trailing empty fields
        // are kept, so an empty roleName is read as "".
        String[] parmS = parm.split("__", -1);
        final String isAward = parmS[0];
        final String sType = parmS[1];
        final String title = parmS[2];
        final String url = parmS[3];
        final String awardId = parmS[4];
        final String imagePath = parmS[5];
        final String serverId = parmS[6];
        final String roleId = parmS[7];
        final String roleName = parmS[8];

        Logger.d("-------------------------eventDot-------------------------\n" + parm);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All nine values, including empty ones, are passed as strings in the order they
                // were read.
                UnityInterfaceImp.instance.SDKShareToSocialApp(isAward, sType, title,
                        url, awardId, imagePath,
                        serverId, roleId, roleName);
            }
        });
    }

    public static void GetSkusDetail(String parm) {
        // Every piece becomes one id in a raw List, in order: "a__b" gives [a, b]. A trailing "__"
        // is dropped by split, while an empty input still yields one empty id, [""].
        String[] parmS = parm.split("__");
        // A fresh list is built on each call, and the runnable becomes its only user once it is
        // posted.
        final List lstIds = new ArrayList();
        for (int i = 0; i < parmS.length; i++) {
            String temstr = parmS[i];
            lstIds.add(temstr);
        }
        Logger.d("-------------------------GetSkusDetail-------------------------\n" + parm);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.GetSkusDetail(lstIds);
            }
        });
    }

    public static String GetAppsFlyerUID() {
        Logger.d("-------------------------GetAppsFlyerUID-------------------------\n");
        // Returned synchronously from the calling thread, unlike the posted SDK actions.
        return UnityInterfaceImp.instance.GetAppsFlyerUID();
    }

    public static void SavePictureFile(String args) {
        // Runs on the calling thread; the argument string is passed through without splitting.
        UnityInterfaceImp.instance.SavePictureFile(args);
    }

    public static void SDKSetSDKLanguage(String parm) {
        // Not posted to the UI thread, so the language change happens synchronously on the
        // caller's thread.
        UnityInterfaceImp.instance.SDKSetSDKLanguage(parm);
    }


    public static void GetButtonList() {
        Logger.d("-------------------------GetButtonList-------------------------");
        // The result is not returned here; GetButtonList only schedules the instance call on the
        // UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityInterfaceImp.instance.GetButtonList();
            }
        });
    }

}
