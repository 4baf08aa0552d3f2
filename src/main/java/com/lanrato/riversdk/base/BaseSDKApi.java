package com.lanrato.riversdk.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.lanrato.riversdk.basepurchase.BasePurchaseBusiness;
import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.update.MsgParser;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.model.NetConfig;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
import com.lanrato.riversdk.event.Event;
import com.lanrato.riversdk.event.EventMessage;
import com.lanrato.riversdk.gamebutton.GameButtonManager;
import com.lanrato.riversdk.eventbus.EventBus;
import com.lanrato.riversdk.ping.NetworkLatencyReporter;
import com.lanrato.riversdk.router.ComponentRouter;
import com.lanrato.riversdk.settings.FacebookSettings;
import com.lanrato.riversdk.share.ShareManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's API as the game calls it (through RiverSDKApi). A variant of the SDK (GlobalSDKApi)
 * supplies the abstract calls; this base does the work every variant shares: the purchase
 * business, the init report, Facebook, web interceptors, latency reports and the callbacks'
 * shapes.
 */
public abstract class BaseSDKApi {

    private static final String TAG = "BaseSDKApi";

    /** The Facebook app's package, which link shares and invites open. */
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private volatile BasePurchaseBusiness purchaseBusiness;
    private final Map<String, SDKWebViewClient.RequestInterceptor> webInterceptors = new HashMap<>();
    private CallbackManager facebookCallbackManager;

    public BaseSDKApi() {
    }

    // ---------------------------------------------------------------------------------------
    // What each variant supplies
    // ---------------------------------------------------------------------------------------

    /** The purchase business for the purchase mode of the cloud settings ("" when unset). */
    public abstract BasePurchaseBusiness createPurchaseBusiness(String purchaseMode);

    public abstract int getPurchaseErrDialogThemeColorRes(Context context);

    public abstract void onCreate(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void sqSDKInit(Activity activity, SDKCallback callback);

    public abstract void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKPlatformLogin(Activity activity, UserType userType, SDKCallback callback);

    public abstract void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    public abstract void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback);

    public abstract void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback);

    public abstract void sqSDKLogout(Context context, SDKCallback callback);

    public abstract void sqSDKLogout(Context context, UserType userType, SDKCallback callback);

    public abstract void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    public abstract void sqSDKSetAccountBindCallback(SDKCallback callback);

    public abstract void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);

    public abstract void sqSDKSetLocalLanguage(Activity activity, int iso);

    public abstract void sqSDKOpenGameHelper(Activity activity);

    public abstract void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback);

    public abstract void sqSDKOpenLink(Activity activity, String url, Bundle ext, ShowViewCallback callback);

    public abstract void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    public abstract void sqSDKReportServerCode(Activity activity, Bundle paramsBundle);

    public abstract void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName);

    public abstract void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue);

    public abstract void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, Uri imgUri,
                                               String serverId, String roleId, String roleName, SDKCallback callback);

    // ---------------------------------------------------------------------------------------
    // Activity lifecycle
    // ---------------------------------------------------------------------------------------

    /** Facebook's activity results go to the Facebook callback manager the SDK's Facebook calls use. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        if (FacebookSdk.isInitialized() && FacebookSdk.isFacebookRequestCode(requestCode)) {
            getFacebookCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The new intent becomes the activity's intent, so later reads of getIntent see it. */
    public void onNewIntent(Activity activity, Intent intent) {
        if (activity != null && intent != null) {
            activity.setIntent(intent);
        }
    }

    /** The SDK's destroy is told to whoever follows the SDK's lifecycle. */
    public void onDestroy(Activity activity) {
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.SDK_LIFECYCLE_DESTROY);
    }

    /*
     * The Global variant has no work at start, restart, pause and stop: the Application's
     * activity callbacks (RiverSDKApplicationProxy) already follow the current activity and its
     * foreground state, which is what the SDK reads. These stay as the points a variant hooks.
     */
    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart activity=" + activity);
    }

    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart activity=" + activity);
    }

    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity=" + activity);
    }

    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity=" + activity);
    }

    // ---------------------------------------------------------------------------------------
    // Init (called by the init tasks)
    // ---------------------------------------------------------------------------------------

    /**
     * Reports the end of init to the game: 1 with the game code and publish platform when the
     * SDK config names the game, 0 with the reason when it does not.
     */
    public void handleInit(Context context, DataBundle bundle, SDKCallback callback) {
        String gameCode = SDKInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        if (TextUtils.isEmpty(gameCode)) {
            LogHelper.e(TAG, "init failed: the SDK config has no GAMECODE");
            errorCallback(0, "init failed: the SDK config has no GAMECODE", callback);
            return;
        }
        Map<String, String> result = new HashMap<>();
        result.put("msg", "init success");
        result.put("gameCode", gameCode);
        if (bundle != null) {
            result.put("publishPlatform", bundle.getStringData("RiverSDK.PublishPlatform"));
        }
        LogHelper.i(TAG, "init success " + result);
        if (callback != null) {
            callback.onResult(1, result);
        }
    }

    /**
     * Starts Facebook with the app id and client token of this build; without an app id
     * Facebook stays off.
     */
    public void facebookInit(Context context) {
        FacebookSettings settings = SDKInformation.getInstance().getFacebookConfig(context);
        if (TextUtils.isEmpty(settings.getFbAppId())) {
            LogHelper.w(TAG, "facebookInit: no Facebook app id, Facebook stays off");
            return;
        }
        FacebookSdk.setApplicationId(settings.getFbAppId());
        if (!TextUtils.isEmpty(settings.getClientToken())) {
            FacebookSdk.setClientToken(settings.getClientToken());
        }
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        LogHelper.i(TAG, "facebookInit appId=" + settings.getFbAppId());
    }

    /** The purchase business, made once for the purchase mode of the cloud settings. */
    public BasePurchaseBusiness getPurchaseBusiness() {
        BasePurchaseBusiness business = purchaseBusiness;
        if (business == null) {
            synchronized (this) {
                business = purchaseBusiness;
                if (business == null) {
                    Context context = RiverSDKApplicationProxy.getContext();
                    String purchaseMode = context == null ? null
                            : SDKInformation.getInstance().getRiverSDKSettings(context).getPurchaseMode();
                    business = createPurchaseBusiness(purchaseMode == null ? "" : purchaseMode);
                    purchaseBusiness = business;
                }
            }
        }
        return business;
    }

    /**
     * Makes the interceptor class and lets it answer the SDK web views' requests; a second
     * interceptor under the same name takes the first one's place.
     */
    public void initWebInterceptor(Context context, String name, Class<?> clazz) {
        try {
            Object instance = clazz.newInstance();
            if (!(instance instanceof SDKWebViewClient.RequestInterceptor)) {
                LogHelper.e(TAG, "initWebInterceptor: " + clazz.getName() + " is no request interceptor");
                return;
            }
            SDKWebViewClient.RequestInterceptor interceptor = (SDKWebViewClient.RequestInterceptor) instance;
            synchronized (webInterceptors) {
                SDKWebViewClient.RequestInterceptor old = webInterceptors.put(name, interceptor);
                if (old != null) {
                    SDKWebViewClient.removeInterceptor(old);
                }
            }
            SDKWebViewClient.addInterceptor(interceptor);
        } catch (Exception e) {
            LogHelper.e(TAG, "initWebInterceptor " + name + " failed", e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Calls the variants share
    // ---------------------------------------------------------------------------------------

    /**
     * Tracks the button list request and asks the server for the role's buttons, which reach the
     * GAME_BUTTON callback when they arrive; the variant registers that callback and loads them.
     */
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        RiverDataMonitor.getInstance().trackEvent("sdk_api", "getButtonList");
        GameButtonManager.INSTANCE.requestGameButtonList(activity, GameButtonManager.FROM_MANUAL);
    }

    public void sqSDKReportNetworkLatency(Activity activity, NetConfig netConfig) {
        Context context = activity != null ? activity.getApplicationContext() : RiverSDKApplicationProxy.getContext();
        if (context == null || netConfig == null) {
            LogHelper.w(TAG, "sqSDKReportNetworkLatency: no context or config");
            return;
        }
        NetworkLatencyReporter.Companion.getInstance().start(context, netConfig);
    }

    public void sqSDKStopReportNetworkLatency(Activity activity) {
        NetworkLatencyReporter.Companion.getInstance().stop();
    }

    /**
     * The game's purchase: the callback, behind the purchase result chain, becomes the PURCHASE
     * callback the purchase business answers, and the purchase is tracked before it starts.
     */
    public void sqSDKInAppPurchase(Activity activity, Bundle bundle, SDKCallback callback) {
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        if (bundle != null) {
            purchaseInfo.setPurchaseType(bundle.getInt("purchaseType", 1));
            purchaseInfo.setProductId(bundle.getString("productId", ""));
            purchaseInfo.setCpProductId(bundle.getString("cpProductId", ""));
            purchaseInfo.setCpOrderId(bundle.getString("cpOrderId", ""));
            purchaseInfo.setServerId(bundle.getString("serverId", ""));
            purchaseInfo.setRoleId(bundle.getString("roleId", ""));
            purchaseInfo.setRoleName(bundle.getString("roleName", ""));
            purchaseInfo.setRoleLevel(bundle.getString("roleLevel", ""));
            purchaseInfo.setTagCurrency(bundle.getString("tagCurrency", ""));
            purchaseInfo.setTagMoney(bundle.getString("tagMoney", ""));
            purchaseInfo.setProductDesc(bundle.getString("productDesc", ""));
            purchaseInfo.setRemark(bundle.getString("remark", ""));
        }
        UserInformation user = UserInformation.getInstance();
        purchaseInfo.setUserId(user.getUserId());
        purchaseInfo.setLoginAccount(user.getLoginAccount());
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE,
                MsgParser.wrapPurchaseCallback(activity, purchaseInfo, activity == null ? -1 : getPurchaseErrDialogThemeColorRes(activity), callback));
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
        getPurchaseBusiness().startPurchase(activity, purchaseInfo);
    }

    /** This variant shows no exit dialog of its own: the game is told at once that it may exit. */
    public void sqSDKExitGame(Activity activity, SDKCallback callback) {
        Map<String, String> result = new HashMap<>();
        result.put("msg", "exit game");
        if (callback != null) {
            callback.onResult(1, result);
        }
    }

    /** A link share (title, url and an optional image) to the social app of the type. */
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String url,
                                      Uri imgUri, SDKCallback callback) {
        ShareManager.getInstance().share(activity, socialType, title, url, imgUri, callback);
    }

    /** Naver's main view comes from the Naver component, which this build does not route. */
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        Object naver = ComponentRouter.getInstance().build("/naver/main").navigation();
        if (naver == null) {
            LogHelper.w(TAG, "sqSDKPresentNaverSDKMainView: the Naver SDK is not in this build");
        }
    }

    public boolean sqSDKhasLogin() {
        return UserInformation.getInstance().getLoginStatus();
    }

    /** The store's details of the products, each as JSON under its product id. */
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int purchaseType, ArrayList<String> productIds,
                                            final SDKCallback callback) {
        List<String> ids = productIds == null ? new ArrayList<String>() : productIds;
        getPurchaseBusiness().queryProductDetails(activity, purchaseType, ids, new ResultCallback2<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> result) {
                if (callback != null) {
                    callback.onResult(statusCode, result);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                errorCallback(statusCode, errorMsg, callback);
            }
        });
    }

    /**
     * The player's Facebook friends who play this game, as a JSON array under "friends"; an
     * error without a Facebook session.
     */
    public void sqSDKFBInGameFriendInfo(Activity activity, final SDKCallback callback) {
        AccessToken token = facebookSession();
        if (token == null) {
            errorCallback(0, "no Facebook session", callback);
            return;
        }
        GraphRequest.newMyFriendsRequest(token, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray friends, GraphResponse response) {
                if (response.getError() != null || friends == null) {
                    errorCallback(0, response.getError() != null
                            ? response.getError().getErrorMessage() : "no friends answer", callback);
                    return;
                }
                Map<String, String> result = new HashMap<>();
                result.put("friends", friends.toString());
                if (callback != null) {
                    callback.onResult(1, result);
                }
            }
        }).executeAsync();
    }

    /**
     * Invites friends through the Facebook app with the text and the game's page; an error
     * without a Facebook session or without the app.
     */
    public void sqSDKInviteFBFriends(Activity activity, String pageName, String text, SDKCallback callback) {
        if (facebookSession() == null) {
            errorCallback(0, "no Facebook session", callback);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + " ") + "https://www.facebook.com/" + pageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            errorCallback(0, "the Facebook app is not installed", callback);
            return;
        }
        Map<String, String> result = new HashMap<>();
        result.put("msg", "invite sent to Facebook");
        if (callback != null) {
            callback.onResult(1, result);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers for the variants
    // ---------------------------------------------------------------------------------------

    /** The Facebook callback manager that the SDK's Facebook calls and activity results share. */
    public synchronized CallbackManager getFacebookCallbackManager() {
        if (facebookCallbackManager == null) {
            facebookCallbackManager = CallbackManager.Factory.create();
        }
        return facebookCallbackManager;
    }

    private static AccessToken facebookSession() {
        if (!FacebookSdk.isInitialized()) {
            return null;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null || token.isExpired() ? null : token;
    }

    /**
     * Wraps the game's login callback: a login (1) is told to the SDK's lifecycle and posted as
     * the LOGIN event before the game hears of it.
     */
    protected SDKCallback wrapLoginSDKCallback(final SDKCallback callback) {
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                Map<String, String> result = params == null ? new HashMap<String, String>() : params;
                if (statusCode == 1) {
                    RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.SDK_LIFECYCLE_LOGIN);
                    EventBus.post(new EventMessage("LOGIN", new Event(statusCode, "success", result)));
                }
                if (callback != null) {
                    callback.onResult(statusCode, result);
                }
            }
        };
    }

    /** An error as the game reads it: the code, and the text under "msg". */
    protected void errorCallback(int code, String msg, SDKCallback callback) {
        if (callback == null) {
            LogHelper.w(TAG, "errorCallback without a callback: " + code + " " + msg);
            return;
        }
        Map<String, String> result = new HashMap<>();
        result.put("msg", msg == null ? "" : msg);
        callback.onResult(code, result);
    }
}
