package com.jalderio.mus.interfaceDir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalderio.mus.newplugin.PluginCallback;
import com.jalderio.mus.util.Logger;
import com.lanrato.riversdk.AppsInfo;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SDKConfigKey;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.share.SocialType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The game plugin's way into the SDK (RiverSDKApi), on the Unity activity
 * (UnityPlayer.currentActivity). Results go to Unity's "Game" object through PluginCallback; as
 * everywhere in the SDK, code 1 is success and a result map goes as a JSON object.
 */
public class SdkInterfaceImp {

    public static SdkInterfaceImp instance = new SdkInterfaceImp();

    /** 0 until the SDK answers its init, then 1 on success or -1 on failure. */
    public static int SDK_INIT_STATUS = 0;

    private final RiverSDKApi riverSDKApi = RiverSDKApi.getInstance();
    private boolean initStarted = false;
    private volatile boolean initOk = false;

    private static Activity act() {
        return UnityPlayer.currentActivity;
    }

    private static String toJson(Map<String, String> result) {
        return result == null ? "{}" : new JSONObject(result).toString();
    }

    /** A result with no Unity method of its own goes as GetLog {api, code, data}. */
    private static void sendResult(String api, int code, Map<String, String> result) {
        try {
            PluginCallback.Sendunity3dLog(new JSONObject().put("api", api).put("code", code)
                    .put("data", new JSONObject(toJson(result))).toString());
        } catch (org.json.JSONException e) {
            Logger.d(api + ": " + code + " " + result);
        }
    }

    private static final ShowViewCallback VIEW_LOG = new ShowViewCallback() {
        @Override
        public void onViewShow() {
            Logger.d("SDK view shown");
        }

        @Override
        public void onViewDismiss() {
            Logger.d("SDK view dismissed");
        }
    };

    /** "gameId__platform": the game's product id and the publisher code of the SDK config. */
    public static String GetGid() {
        SDKInformation info = SDKInformation.getInstance();
        return info.getConfigDataMap().getStringData(SDKConfigKey.PRODUCTID) + "__"
                + info.getConfigDataMap().getStringData(SDKConfigKey.PTCODE);
    }

    /** Inits the SDK once; a later call only tells Unity the status already known. */
    public void init() {
        if (initStarted) {
            if (SDK_INIT_STATUS != 0) {
                PluginCallback.Sendunity3dSdkInitStatus(String.valueOf(SDK_INIT_STATUS));
            }
            return;
        }
        initStarted = true;
        riverSDKApi.sqSDKInit(act(), new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                initOk = code == 1;
                SDK_INIT_STATUS = initOk ? 1 : -1;
                Logger.d("SDK init: " + code + " " + result);
                PluginCallback.Sendunity3dSdkInitStatus(String.valueOf(SDK_INIT_STATUS));
            }
        });
        riverSDKApi.onCreate(act());
    }

    public boolean isInitOk() {
        return initOk;
    }

    /** A log line for Unity (its GetLog method). */
    public void sendLog(String log) {
        Logger.d("sendLog: " + log);
        if (UnityPlayer.currentActivity != null) {
            PluginCallback.Sendunity3dLog(log);
        }
    }

    /**
     * "showTransparentWebDialog" opens data (a url) in the SDK's web view; "restart" starts the
     * app's launch activity again.
     */
    public void performFeature(Context context, String feature, String data) {
        Logger.d("performFeature " + feature + " " + data);
        if ("showTransparentWebDialog".equals(feature)) {
            riverSDKApi.sqSDKOpenLink(act(), data, VIEW_LOG);
        } else if ("restart".equals(feature)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } else {
            Logger.d("performFeature: unknown feature " + feature);
        }
    }

    public void onStart() {
        riverSDKApi.onStart(act());
    }

    public void onRestart() {
        riverSDKApi.onRestart(act());
    }

    public void onResume() {
        riverSDKApi.onResume(act());
    }

    public void onPause() {
        riverSDKApi.onPause(act());
    }

    public void onStop() {
        riverSDKApi.onStop(act());
    }

    public void onDestroy() {
        riverSDKApi.onDestroy(act());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        riverSDKApi.onActivityResult(act(), requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        riverSDKApi.onNewIntent(act(), intent);
    }

    /** The SDK asks for no permission through the game's activity. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d("permission result " + requestCode);
    }

    /** The saved or a new login: OnReceiveLoginData with the user, or OnReceiveCancelLogin. */
    public void Login() {
        riverSDKApi.sqSDKAutoLogin(act(), new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                if (code == 1) {
                    PluginCallback.Sendunity3dLoginData(toJson(result));
                } else {
                    Logger.d("login ended: " + code + " " + result);
                    PluginCallback.Sendunity3dCancelLogin();
                }
            }
        });
    }

    /**
     * Listens for account switches made in the SDK's views: a switch login goes to Unity as
     * OnReceiveSwitchAccount with the new user, a logout there as OnReceiveChangeAccount.
     */
    public void ChangeAccount() {
        riverSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                if (result != null && "1".equals(result.get("isLogout"))) {
                    PluginCallback.Sendunity3dChangeAccount(toJson(result));
                } else if (code == 1) {
                    PluginCallback.Sendunity3dSwithAccount(toJson(result));
                } else {
                    Logger.d("switch account failed: " + code + " " + result);
                }
            }
        });
    }

    /** A purchase; the game gets it through its server, Unity hears the result as a log line. */
    public void Pay(String orderId, String productID, String productCoinType, String serverId,
                    String serverName, String extra, String userId, String roleName, int level,
                    float money, int ratio, int purchaseType) {
        Bundle bundle = new Bundle();
        bundle.putInt("purchaseType", purchaseType);
        bundle.putString("productId", productID);
        bundle.putString("cpOrderId", orderId);
        bundle.putString("cpProductId", productID);
        bundle.putString("roleId", userId);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", String.valueOf(level));
        bundle.putString("serverId", serverId);
        bundle.putString("tagCurrency", productCoinType);
        bundle.putString("tagMoney", String.valueOf(money));
        bundle.putString("productDesc", productID);
        bundle.putString("remark", extra);
        riverSDKApi.sqSDKInAppPurchase(act(), bundle, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                sendResult("Pay", code, result);
            }
        });
    }

    /** The SDK's exit; when it agrees the game's activity closes. */
    public void ShowExit() {
        riverSDKApi.sqSDKExitGame(act(), new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                if (code == 1 && act() != null) {
                    act().finish();
                }
            }
        });
    }

    public void CreateRole(String serverId, String serverName, String roleId, String roleName,
                           String roleLevel, String balance, String partyName, String vipLevel,
                           String roleCTime) {
        riverSDKApi.sqSDKReportCreateCharacterCode(act(), serverId, roleId, roleName);
    }

    /** The role entering its server. */
    public void SubmitRoleInfo(String serverId, String serverName, String roleId, String roleName,
                               String roleLevel, String balance, String partyName, String vipLevel,
                               String roleCTime, String levelTime) {
        riverSDKApi.sqSDKReportServerCode(act(), roleBundle(serverId, roleId, roleName, roleLevel, balance, vipLevel));
    }

    /** A level up is reported as the role's state on its server, with its new level. */
    public void UpgradeRoleInfo(String serverId, String serverName, String roleId, String roleName,
                                String roleLevel, String balance, String partyName, String vipLevel,
                                String roleCTime, String levelTime) {
        riverSDKApi.sqSDKReportServerCode(act(), roleBundle(serverId, roleId, roleName, roleLevel, balance, vipLevel));
    }

    private static Bundle roleBundle(String serverId, String roleId, String roleName, String roleLevel,
                                     String balance, String vipLevel) {
        Bundle bundle = new Bundle();
        bundle.putString("serverCode", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("vipLevel", vipLevel);
        bundle.putString("diamonds", balance);
        return bundle;
    }

    /** Logs out; Unity hears OnReceiveChangeAccount (back to the login). */
    public void SDKLogout() {
        riverSDKApi.sqSDKLogout(act(), new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                if (code == 1) {
                    PluginCallback.Sendunity3dChangeAccount(toJson(result));
                } else {
                    Logger.d("logout failed: " + code + " " + result);
                }
            }
        });
    }

    public void PresentUserCenterView() {
        riverSDKApi.sqSDKPresentUserCenterView(act(), VIEW_LOG);
    }

    public void PresentFAQView() {
        riverSDKApi.sqSDKPresentFAQView(act(), VIEW_LOG);
    }

    public void sqSDKOpenLink(String url) {
        riverSDKApi.sqSDKOpenLink(act(), url, VIEW_LOG);
    }

    /** The player's Facebook friends in the game, to Unity as a log line (no other sender). */
    public void FBInGameFriendInfo(String info) {
        riverSDKApi.sqSDKFBInGameFriendInfo(act(), new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                sendResult("FBInGameFriendInfo", code, result);
            }
        });
    }

    public void eventDot(String type, String name, String value) {
        riverSDKApi.sqSDKTrackGameEvent(type, name, value);
    }

    /**
     * A link share ("1" isAward false) or an award share; the answer goes to Unity as
     * OnReceiveShareToWXCallBack with {code, msg}.
     */
    public void SDKShareToSocialApp(String isAward, String socialType, String title, String url,
                                    String awardId, String image, String serverId, String roleId,
                                    String roleName) {
        SocialType type = SocialType.toSocialType(socialType);
        Uri imageUri = image == null || image.isEmpty() ? null : Uri.parse(image);
        SDKCallback callback = new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                try {
                    PluginCallback.Sendunity3dShareToWX(new JSONObject().put("code", code)
                            .put("msg", result == null ? "" : result.get("msg")).toString());
                } catch (org.json.JSONException e) {
                    Logger.d("share: " + code);
                }
            }
        };
        if ("1".equals(isAward)) {
            riverSDKApi.sqSDKShareToSocialAPP(act(), type, awardId, imageUri, serverId, roleId, roleName, callback);
        } else {
            riverSDKApi.sqSDKShareToSocialAPP(act(), type, title, url, imageUri, callback);
        }
    }

    /** The store's details of the in-app products: OnReceiveSkusDetail with {code, data}. */
    public void SDKGetSkusDetail(List<String> skuList) {
        riverSDKApi.sqSDKRequestGoogleSkuDetail(act(), 1, new ArrayList<>(skuList), new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                try {
                    PluginCallback.Sendunity3dSkusDetail(new JSONObject().put("code", code)
                            .put("data", new JSONObject(toJson(result))).toString());
                } catch (org.json.JSONException e) {
                    Logger.d("sku details: " + code + " " + result);
                }
            }
        });
    }

    public String SDKGetAppsFlyerUID() {
        return AppsInfo.getInstance().getAfid();
    }

    /** The SDK's language by its number. */
    public void SetSDKLanguage(String lang) {
        try {
            riverSDKApi.sqSDKSetLocalLanguage(act(), Integer.parseInt(lang.trim()));
        } catch (NumberFormatException e) {
            Logger.d("SetSDKLanguage: not a language number: " + lang);
        }
    }

    /** The float menu's buttons for the role: OnReceiveButtonList with {code, data}. */
    public void GetButtonList() {
        riverSDKApi.sqSDKGetButtonList(act(), new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                try {
                    PluginCallback.Sendunity3dButtonList(new JSONObject().put("code", code)
                            .put("data", new JSONObject(toJson(result))).toString());
                } catch (org.json.JSONException e) {
                    Logger.d("button list: " + code + " " + result);
                }
            }
        });
    }
}
