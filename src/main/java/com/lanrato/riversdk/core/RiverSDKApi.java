/*
 * Every public method forwards its arguments unchanged to the BaseSDKApi returned by getSDKApi,
 * which builds that object once by reflection and keeps it for the process. Only the two logout
 * overloads add behaviour: they wrap the caller's callback so a success status first dispatches
 * the SDK logout lifecycle. A build where the variant class cannot be made fails on the first
 * forwarded call with IllegalStateException, not when getInstance is called.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.base.BaseSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.net.model.NetConfig;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.ArrayList;
import java.util.Map;

/**
 * The SDK's entry for the game's bridges. getInstance() needs no Context (a bridge activity asks
 * for it in its constructor); the SDK variant's API (GlobalSDKApi, made by class name on first
 * use) answers every call.
 */
public class RiverSDKApi {

    /** The API of this build's SDK variant. */
    static final String SDK_API_CLASS = "com.lanrato.riversdk.global.GlobalSDKApi";

    /**
     * Built at class load without touching Android, so getInstance needs no Context and returns
     * this same object every time.
     */
    private static final RiverSDKApi INSTANCE = new RiverSDKApi();

    /**
     * Volatile so a thread that sees it non-null without taking the lock also sees the finished
     * object; it stays null until the first successful construction.
     */
    private volatile BaseSDKApi sdkApi;

    private RiverSDKApi() {
    }

    public static RiverSDKApi getInstance() {
        return INSTANCE;
    }

    /** The variant's API, made on the first call. */
    public BaseSDKApi getSDKApi() {
        // Reading the field once into a local keeps the fast path to a single volatile read and
        // returns exactly the value that was checked.
        BaseSDKApi api = sdkApi;
        if (api == null) {
            // Checked again under the lock, because two threads that both saw null would otherwise
            // each build and publish their own instance.
            synchronized (this) {
                api = sdkApi;
                if (api == null) {
                    try {
                        // A missing class, a class without an accessible no-argument constructor,
                        // a constructor that throws an exception, or a class that is not a
                        // BaseSDKApi (ClassCastException) all end in the catch below.
                        api = (BaseSDKApi) Class.forName(SDK_API_CLASS).newInstance();
                    } catch (Exception e) {
                        // The field stays null, so each later call repeats the lookup and throws
                        // again; the failure is not remembered.
                        throw new IllegalStateException("no SDK API in this build: " + SDK_API_CLASS, e);
                    }
                    // Assigned only after construction finishes, so other threads never pick up a
                    // half-made API.
                    sdkApi = api;
                }
            }
        }
        return api;
    }

    public void sqSDKInit(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKInit(activity, callback);
    }

    public void onCreate(Activity activity) {
        getSDKApi().onCreate(activity);
    }

    public void onStart(Activity activity) {
        getSDKApi().onStart(activity);
    }

    public void onRestart(Activity activity) {
        getSDKApi().onRestart(activity);
    }

    public void onResume(Activity activity) {
        getSDKApi().onResume(activity);
    }

    public void onPause(Activity activity) {
        getSDKApi().onPause(activity);
    }

    public void onStop(Activity activity) {
        getSDKApi().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        getSDKApi().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        getSDKApi().onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        getSDKApi().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKAutoLogin(activity, callback);
    }

    public void sqSDKPlatformLogin(Activity activity, UserType userType, SDKCallback callback) {
        getSDKApi().sqSDKPlatformLogin(activity, userType, callback);
    }

    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKPresentLoginView(activity, callback);
    }

    public void sqSDKLogout(Context context, SDKCallback callback) {
        // The caller's callback is wrapped so the logout lifecycle runs before the game is told.
        getSDKApi().sqSDKLogout(context, logoutCallback(callback));
    }

    public void sqSDKLogout(Context context, UserType userType, SDKCallback callback) {
        // Uses the same wrapping as the other overload; userType goes only to the variant and does
        // not affect when the lifecycle fires.
        getSDKApi().sqSDKLogout(context, userType, logoutCallback(callback));
    }

    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        getSDKApi().sqSDKSetSwitchAccountCallback(callback);
    }

    /**
     * The Bundle is handed over untouched; which keys a purchase needs is up to the variant.
     */
    public void sqSDKInAppPurchase(Activity activity, Bundle bundle, SDKCallback callback) {
        getSDKApi().sqSDKInAppPurchase(activity, bundle, callback);
    }

    public void sqSDKReportServerCode(Activity activity, Bundle paramsBundle) {
        getSDKApi().sqSDKReportServerCode(activity, paramsBundle);
    }

    /**
     * The Bundle overload and this one reach separate variant methods; nothing here converts one
     * form into the other.
     */
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        getSDKApi().sqSDKReportServerCode(activity, serverCode, roleId, roleName);
    }

    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        getSDKApi().sqSDKReportCreateCharacterCode(activity, serverId, roleId, roleName);
    }

    public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        getSDKApi().sqSDKTrackGameEvent(eventType, eventName, eventValue);
    }

    public void sqSDKExitGame(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKExitGame(activity, callback);
    }

    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String url, Uri imgUri,
                                      SDKCallback callback) {
        getSDKApi().sqSDKShareToSocialAPP(activity, socialType, title, url, imgUri, callback);
    }

    /**
     * The variant gets an award id with server and role details instead of a title and url; the
     * two overloads are not joined here.
     */
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, Uri imgUri,
                                      String serverId, String roleId, String roleName, SDKCallback callback) {
        getSDKApi().sqSDKShareToSocialAPP(activity, socialType, awardId, imgUri, serverId, roleId, roleName, callback);
    }

    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        getSDKApi().sqSDKPresentUserCenterView(activity, callback);
    }

    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        getSDKApi().sqSDKPresentNaverSDKMainView(activity);
    }

    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        getSDKApi().sqSDKPresentFAQView(activity, callback);
    }

    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        getSDKApi().sqSDKPresentLocalFAQView(activity, callback);
    }

    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        getSDKApi().sqSDKOpenLink(activity, url, callback);
    }

    public void sqSDKOpenLink(Activity activity, String url, Bundle ext, ShowViewCallback callback) {
        getSDKApi().sqSDKOpenLink(activity, url, ext, callback);
    }

    public void sqSDKOpenGameHelper(Activity activity) {
        getSDKApi().sqSDKOpenGameHelper(activity);
    }

    /**
     * Even this query builds the variant API on its first call, so it can throw
     * IllegalStateException like any other method.
     */
    public boolean sqSDKhasLogin() {
        return getSDKApi().sqSDKhasLogin();
    }

    public void sqSDKRequestGoogleSkuDetail(Activity activity, int purchaseType, ArrayList<String> productIds,
                                            SDKCallback callback) {
        getSDKApi().sqSDKRequestGoogleSkuDetail(activity, purchaseType, productIds, callback);
    }

    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        getSDKApi().sqSDKSetAccountBindCallback(callback);
    }

    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        getSDKApi().sqSDKBindPlatform(activity, userType, callback);
    }

    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        getSDKApi().sqSDKUnbindPlatform(activity, userType, callback);
    }

    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKFBInGameFriendInfo(activity, callback);
    }

    public void sqSDKInviteFBFriends(Activity activity, String pageName, String text, SDKCallback callback) {
        getSDKApi().sqSDKInviteFBFriends(activity, pageName, text, callback);
    }

    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKSetAdChannelDataCallback(activity, callback);
    }

    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        getSDKApi().sqSDKSetLocalLanguage(activity, iso);
    }

    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        getSDKApi().sqSDKGetButtonList(activity, callback);
    }

    public void sqSDKReportNetworkLatency(Activity activity, NetConfig netConfig) {
        getSDKApi().sqSDKReportNetworkLatency(activity, netConfig);
    }

    /**
     * Start and stop are separate forwards; this class keeps no record of whether latency
     * reporting is running.
     */
    public void sqSDKStopReportNetworkLatency(Activity activity) {
        getSDKApi().sqSDKStopReportNetworkLatency(activity);
    }

    /** A logout (1) is told to the SDK's lifecycle before the game hears of it. */
    private static SDKCallback logoutCallback(final SDKCallback callback) {
        // A new wrapper is made for each logout call, so each one forwards only to the callback it
        // was given.
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                // A status of 1 means the logout went through. It is not SDK_LIFECYCLE_LOGOUT,
                // which is 3 and is the code that gets dispatched. Any other status skips the
                // dispatch and still reaches the caller.
                if (statusCode == 1) {
                    // Runs on whichever thread the variant calls onResult from, and every
                    // registered lifecycle callback finishes before the game's callback below.
                    RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.SDK_LIFECYCLE_LOGOUT);
                }
                // A null callback is allowed: the lifecycle dispatch above still happens, and only
                // the game's notice is skipped.
                if (callback != null) {
                    callback.onResult(statusCode, params);
                }
            }
        };
    }
}
