/*
 * Connects a Unity-hosted activity to the RiverSDKApi singleton. Host lifecycle events are passed
 * straight through, and string requests from the game (login, pay, share, role and event reports,
 * platform views, dispatch calls) are parsed by SQHWConvert into Bundles for the matching SDK
 * call. Results return through SDKCallback, where a code of 1 means success and any other code
 * means failure. They are then relayed to one SQHWCallback built from the same activity. SDK
 * initialization starts only in onCreate, so onCreate must run before the other SDK calls.
 */
package com.quanoria.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;
import com.quanoria.sdk.basics.IMaxSDKBusinessSDK;
import com.quanoria.sdk.model.SQHWFunctionType;
import com.quanoria.sdk.model.SQHWRoleInfoType;
import com.quanoria.sdk.unity.MaxSDKUnityCallback;
import com.quanoria.sdk.unity.MaxSDKUnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SQHWSDKImpl implements IMaxSDKBusinessSDK {
    /**
     * Host activity passed to every SDK call, every lifecycle forward and every startActivity, and
     * used to build the callback relay.
     */
    private final MaxSDKUnityPlayerActivity mActivity;
    /**
     * Single sink for every result. It is created once in the constructor, so each asynchronous
     * SDK callback reports to the same object.
     */
    private final MaxSDKUnityCallback mCallback;
    public static final String TAG = "SQHWSDKImpl";
    /**
     * Taken once from the SDK's singleton accessor when the object is built. Every member calls
     * through this reference.
     */
    private final RiverSDKApi riverSDKApi = RiverSDKApi.getInstance();

    /**
     * The relay is built from the same activity that the SDK calls receive, so both work against
     * one host.
     */
    public SQHWSDKImpl(MaxSDKUnityPlayerActivity activity) {
        mActivity = activity;
        //将回调方法传给管理类
        mCallback = new SQHWCallback(mActivity);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "----------sqSDKInit-------------");
        //初始化
        riverSDKApi.sqSDKInit(mActivity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                // Any code other than 1 is reported as an init failure with the map's msg entry,
                // and the return skips the success bundle.
                if (1 != code) {
                    mCallback.onInitFail(code, result.get("msg"));
                    return;
                }
                Bundle bundle = SQHWConvert.buildBundle(result, true);
                //初始化成功回调
                mCallback.onInitSuccess(bundle);
            }
        });
        // Called right after sqSDKInit returns. It does not wait for the init callback, so the
        // SDK's lifecycle handling starts in the same onCreate pass.
        riverSDKApi.onCreate(mActivity);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "----------onStart-------------");
        // Each lifecycle override runs the interface's default method first, then passes the same
        // event with the activity to RiverSDKApi.
        IMaxSDKBusinessSDK.super.onStart();
        riverSDKApi.onStart(mActivity);
    }

    @Override
    public void onRestart() {
        Log.d(TAG, "----------onRestart-------------");
        IMaxSDKBusinessSDK.super.onRestart();
        riverSDKApi.onRestart(mActivity);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "----------onResume-------------");
        IMaxSDKBusinessSDK.super.onResume();
        riverSDKApi.onResume(mActivity);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "----------onPause-------------");
        IMaxSDKBusinessSDK.super.onPause();
        riverSDKApi.onPause(mActivity);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "----------onStop-------------");
        IMaxSDKBusinessSDK.super.onStop();
        riverSDKApi.onStop(mActivity);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "----------onDestroy-------------");
        IMaxSDKBusinessSDK.super.onDestroy();
        riverSDKApi.onDestroy(mActivity);
    }
    @Override
    public void onNewIntent(Intent intent) {
        IMaxSDKBusinessSDK.super.onNewIntent(intent);
        // Passes the new intent to the SDK along with the activity, after the interface default
        // has run.
        riverSDKApi.onNewIntent(mActivity,intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "----------onActivityResult-------------");
        // The codes and data are passed on unchanged, and no interface default runs for this
        // event.
        riverSDKApi.onActivityResult(mActivity,requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void init(String data) {
        //初始化放在生命周期初始化地方
        Log.d("init", "初始化方法在生命周期onCreate中调起，不需要单独调用");
        // The data argument is ignored and the SDK is not called. The method only logs and shows a
        // short toast saying initialization already runs from onCreate.
        Toast.makeText(mActivity, "初始化方法在生命周期onCreate中调起，不需要单独调用", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void login(String data) {
        // Uses the SDK's auto-login entry and ignores data. Code 1 builds a bundle from the result
        // map and reports login success. Any other code reports failure with the msg entry.
        riverSDKApi.sqSDKAutoLogin(mActivity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                if (1 == code) {
                    Bundle bundle = SQHWConvert.buildBundle(result, true);
                    mCallback.onLoginSuccess(bundle);
                } else {
                    mCallback.onLoginFail(code, result.get("msg"));
                }
            }
        });
    }


    @Override
    public void logout(String data) {
        riverSDKApi.sqSDKLogout(mActivity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                if (code == 1) {
                    // Uses the one-argument buildBundle, unlike the two-argument form used for
                    // init, login and account switch.
                    Bundle bundle = SQHWConvert.buildBundle(result);
                    mCallback.onLogoutSuccess(bundle);
                } else {
                    mCallback.onLogoutFail(code, result.get("msg"));
                }
            }
        });
    }

    @Override
    public void switchAccount(String data) {
        // Only registers a callback with the SDK and switches nothing itself. Success or failure
        // reaches the game whenever the SDK invokes this callback.
        riverSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                if (1 == code) {
                    Bundle bundle = SQHWConvert.buildBundle(result, true);
                    mCallback.onChangeAccountSuccess(bundle);
                } else {
                    mCallback.onChangeAccountFail(code, result.get("msg"));
                }
            }
        });
    }

    @Override
    public void pay(String data) {
        // The game's purchase JSON becomes the extras Bundle passed to the SDK. Both outcomes are
        // logged before being relayed: productId on success, msg on failure.
        Bundle extras = SQHWConvert.parsePurchaseJson(data);
        riverSDKApi.sqSDKInAppPurchase(mActivity, extras, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                if (1 == code) {
                    Log.i(TAG, "productId: " + result.get("productId"));
                    Bundle bundle = SQHWConvert.buildBundle(result, true);
                    mCallback.onPaySuccess(bundle);
                } else {
                    Log.i(TAG, "message: " + result.get("msg"));
                    mCallback.onPayFail(code, result.get("msg"));
                }
            }
        });
    }

    @Override
    public void reportRoleInfo(String data) {
        Bundle bundle = SQHWConvert.parseRoleInfo(data);
        int dataType = bundle.getInt("dataType");
        // Only the enter-game and create-role data types are reported. Bundle.getInt returns 0 for
        // a missing key, so a role info without dataType, or with any other value, is silently
        // dropped.
        if (SQHWRoleInfoType.TYPE_ROLE_INFO_ENTER_GAME == dataType) {
            // For entering the game, the whole parsed bundle goes to the SDK unchanged.
            riverSDKApi.sqSDKReportServerCode(mActivity, bundle);
        } else if (SQHWRoleInfoType.TYPE_ROLE_INFO_CREATE_ROLE == dataType) {
            // Role creation sends only serverCode, roleId and roleName. getString gives null for
            // any key the JSON lacked, and that null is passed on as is.
            String serverCode = bundle.getString("serverCode");
            String roleId = bundle.getString("roleId");
            String roleName = bundle.getString("roleName");
            riverSDKApi.sqSDKReportCreateCharacterCode(mActivity, serverCode, roleId, roleName);
        }
    }

    @Override
    public void reportEvent(String data) {
        // Sends the three event strings with no callback, so the game gets no result for an event
        // report.
        Bundle bundle = SQHWConvert.parseReportGameEventJson(data);
        String eventName = bundle.getString("eventName");
        String eventKey = bundle.getString("eventKey");
        String eventValue = bundle.getString("eventValue");
        riverSDKApi.sqSDKTrackGameEvent(eventName, eventKey, eventValue);
    }

    @Override
    public void exitGame(String data) {
        riverSDKApi.sqSDKExitGame(mActivity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                // Only a code of 1 is relayed, as onExitSuccess. Other codes produce no callback
                // to the game.
                if (1 == code) {
                    Bundle bundle = SQHWConvert.buildBundle(result);
                    mCallback.onExitSuccess(bundle);
                }
            }
        });

    }

    /**
     * 分享
     *
     * @param data 参数
     */
    @Override
    public void share(String data) {
        Bundle bundle = SQHWConvert.parseShareJson(data);
        // socialType is read with getSerializable and cast, so the parser must have stored a
        // SocialType under this key. A missing key gives null.
        SocialType socialType = (SocialType) bundle.getSerializable("socialType");
        String isSimplyShare = bundle.getString("isSimplyShare");
        String title = bundle.getString("title");
        String url = bundle.getString("url");
        String imageLocalPath = bundle.getString("imagePath");
        // imagePath is a local path string. It becomes a Uri only when present; otherwise null is
        // passed to either share call.
        Uri imageUri = imageLocalPath != null ? Uri.parse(imageLocalPath) : null;
        String achievementId = bundle.getString("achievementId");
        String serverId = bundle.getString("serverId");
        String roleId = bundle.getString("roleId");
        String roleName = bundle.getString("roleName");

        // Only the exact string "1" selects the simple share of title, url and image. Null or any
        // other value, such as "0" or "true", falls to the achievement share, which uses
        // achievementId and the server and role fields.
        if (isSimplyShare != null && isSimplyShare.equals("1")) {
            riverSDKApi.sqSDKShareToSocialAPP(mActivity, socialType, title, url, imageUri, new SDKCallback() {
                @Override
                public void onResult(int i, Map<String, String> map) {
                    if (1 == i) {
                        Bundle bundle = SQHWConvert.buildBundle(map);
                        // The simple path echoes isSimplyShare back in extData as a one-entry map
                        // flattened by paramsMapToString, for example the value 1. The achievement
                        // path adds no extData.
                        Map<String, String> extMap = new HashMap<>();
                        extMap.put("isSimplyShare", isSimplyShare);
                        bundle.putString("extData", SQHWConvert.paramsMapToString(extMap));
                        mCallback.onShareSuccess(bundle);
                    } else {
                        mCallback.onShareFail(i, map.get("msg"));
                    }
                }
            });
        } else {
            riverSDKApi.sqSDKShareToSocialAPP(mActivity, socialType, achievementId, imageUri, serverId, roleId, roleName, new SDKCallback() {
                @Override
                public void onResult(int i, Map<String, String> map) {
                    if (1 == i) {
                        Bundle bundle = SQHWConvert.buildBundle(map);
                        mCallback.onShareSuccess(bundle);
                    } else {
                        mCallback.onShareFail(i, map.get("msg"));
                    }
                }
            });
        }


    }

    /**
     * 打开平台界面
     *
     * @param data 参数
     */
    @Override
    public void openActionExt(String data) {
        Bundle bundle = SQHWConvert.parseOpenActionExtJson(data);
        int type = bundle.getInt("type");
        String dataStr = bundle.getString("data");

        // Unsupported types are rejected before the switch and reported through onActionFail with
        // code -1.
        boolean isSupported = isActionSupported(type);
        if (!isSupported) {
            Log.i(TAG, "openActionExtFail:不支持的行为类型" + type);
            onActionFail(type, "不支持的行为类型");
            return;
        }

        // isActionSupported accepts the same seven types as these cases, so the default branch is
        // not reached once the check has passed.
        switch (type) {
            case SQHWFunctionType.FUNCTION_TYPE_OPEN_USER_CENTER:
                openUserCenter();
                break;
            case SQHWFunctionType.FUNCTION_TYPE_WEB_LINK:
                openWebUrl(dataStr);
                break;
            case SQHWFunctionType.FUNCTION_TYPE_FAQ_VIEW:
                openFAQView();
                break;
            case SQHWFunctionType.FUNCTION_TYPE_FB_PAGE:
                openFBPage(dataStr);
                break;
            case SQHWFunctionType.FUNCTION_TYPE_GAME_HELPER:
                openGameHelper();
                break;
            case SQHWFunctionType.FUNCTION_TYPE_LOCAL_FAQ_VIEW:
                openLocalFAQView();
                break;
            case SQHWFunctionType.FUNCTION_TYPE_NAVER_SDK_MAIN_VIEW:
                openNaverSDKMainView();
                break;
            default:
                break;
        }

        // Success is reported as soon as the view or link has been requested, not when it is shown
        // or dismissed. The extras carry the inner data string and the raw request JSON.
        Bundle extras = new Bundle();
        extras.putString("data", dataStr);
        extras.putString("extData", data);
        onActionSuccess(type, extras);
    }

    /**
     * 开放行为成功回调
     *
     * @param actionType 开放行为类型
     * @param bundle     返回参数
     */
    private void onActionSuccess(int actionType, Bundle bundle) {
        mCallback.OnActionSuccess(actionType, bundle);
    }

    /**
     * 开放行为失败回调
     *
     * @param actionType 开放行为类型
     * @param msg        错误信息
     */
    private void onActionFail(int actionType, String msg) {
        // Every action failure uses the fixed code -1 with the given message.
        mCallback.OnActionFail(actionType, -1, msg);
    }

    /**
     * 打开用户中心
     */
    private void openUserCenter() {
        // The show and dismiss callbacks only log. Nothing from them reaches the game, so the game
        // learns of success only from openActionExt.
        riverSDKApi.sqSDKPresentUserCenterView(mActivity, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                Log.i(TAG, "UserCenter onViewShow");
            }

            @Override
            public void onViewDismiss() {
                Log.i(TAG, "UserCenter onViewDismiss");
            }
        });
    }

    /**
     * 打开Naver SDK主界面
     */
    private void openNaverSDKMainView() {
        riverSDKApi.sqSDKPresentNaverSDKMainView(mActivity);
    }

    /**
     * 打开FAQ
     */
    private void openFAQView() {
        // The same logging-only pattern applies here. The FAQ view's show and dismiss events are
        // not relayed.
        riverSDKApi.sqSDKPresentFAQView(mActivity, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                Log.i(TAG, "faq: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                Log.i(TAG, "faq: onViewDismiss");
            }
        });
    }

    /**
     * 打开本地FAQ
     */
    private void openLocalFAQView() {
        riverSDKApi.sqSDKPresentLocalFAQView(mActivity, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                Log.i(TAG, "localFaq: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                Log.i(TAG, "localFaq: onViewDismiss");
            }
        });
    }

    /**
     * 打开网页
     *
     * @param jsonStr 具体参数
     */
    private void openWebUrl(String jsonStr) {
        // The inner data string is parsed as its own JSON. url is read from it and passed on as
        // is, which is null if the key is absent.
        Bundle bundle = SQHWConvert.parseOpenLinkJson(jsonStr);
        String webUrl = bundle.getString("url");
        riverSDKApi.sqSDKOpenLink(mActivity, webUrl, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                Log.i(TAG, "webView: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                Log.i(TAG, "webView: onViewDismiss");
            }
        });
    }

    /**
     * 打开Game Helper
     */
    private void openGameHelper() {
        riverSDKApi.sqSDKOpenGameHelper(mActivity);
    }

    /**
     * 打开Facebook主页，未安装Facebook应用时改用网页打开
     *
     * @param jsonStr 具体参数
     */
    private void openFBPage(String jsonStr) {
        Bundle bundle = SQHWConvert.parseFBPageJson(jsonStr);
        String pageId = bundle.getString("pageId");
        String pageName = bundle.getString("pageName");
        try {
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
            mActivity.startActivity(intent1);
        } catch (Exception e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageName)));
        }
    }

    /**
     * 接口调用
     *
     * @param data 具体参数
     * @return 有些会有无返回值情况，会为空字符
     */
    @Override
    public String dispatchSync(String data) {
        Bundle bundle = SQHWConvert.parseDispatchSyncJson(data);
        String methodName = bundle.getString("apiName");
        // Only apiName sdkHasLogin is handled. It returns "1" when the SDK reports a logged-in
        // user and "0" otherwise, and every other name gets an empty string.
        if (methodName.equals("sdkHasLogin")) {
            boolean isLogin = riverSDKApi.sqSDKhasLogin();
            return isLogin ? "1" : "0";
        }
        return "";

    }

    /**
     * 接口调用-异步，结果通过回调返回
     *
     * @param data 具体参数
     */
    @Override
    public void dispatchASync(String data) {
        // Uses the same parser as dispatchSync. extData carries the per-API parameters as a
        // string, which most handlers parse again with their own converter.
        Bundle bundle = SQHWConvert.parseDispatchSyncJson(data);
        String methodName = bundle.getString("apiName");
        String params = bundle.getString("extData");
        //根据接口名, 选择调用
        switch (methodName) {
            case "getFBInGameFriendInfo":
                getFBInGameFriendInfo();
                break;
            case "inviteFBFriend":
                inviteFBFriend(params);
                break;
            case "setAccountBindCallback":
                setAccountBindCallback();
                break;
            case "bindPlatform":
                bindPlatform(params);
                break;
            case "setAdChannelDataCallback":
                setAdChannelDataCallback();
                break;
            case "setLocalLanguage":
                setLocalLanguage(params);
                break;
            case "getInAppSkuDetail":
                getInAppSkuDetail(params);
                break;
            case "setGetButtonListCallback":
                setGetButtonListCallback();
                break;
            default:
                break;
        }
    }

    /**
     * 查询商品信息
     *
     * @param params 参数信息
     */
    private void getInAppSkuDetail(String params) {
        Bundle bundle = SQHWConvert.parseSkuDetailJson(params);
        // Bundle.getInt gives 0 when purchaseType is absent, and productIDs is null if no list was
        // stored under that key.
        int purchaseType = bundle.getInt("purchaseType");
        ArrayList<String> productIDs = bundle.getStringArrayList("productIDs");
        riverSDKApi.sqSDKRequestGoogleSkuDetail(mActivity, purchaseType, productIDs, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                // Each asynchronous dispatch handler reports through OnDispatchResult with its
                // apiName as the tag, the raw SDK code, the result map flattened by
                // paramsMapToString, and an empty extras Bundle. The game therefore tells success
                // from failure by the code alone.
                Bundle extras = new Bundle();
                String content = SQHWConvert.paramsMapToString(result);
                mCallback.OnDispatchResult("getInAppSkuDetail", code, content, extras);
            }
        });
    }

    /**
     * 完成账号绑定接收通知
     */
    private void setAccountBindCallback() {
        // Only registers a listener. Whenever the SDK invokes it, the result is reported under
        // setAccountBindCallback.
        riverSDKApi.sqSDKSetAccountBindCallback(new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                Bundle extras = new Bundle();
                String content = SQHWConvert.paramsMapToString(result);
                mCallback.OnDispatchResult("setAccountBindCallback", code, content, extras);
            }

        });
    }

    /**
     * 绑定账号(不传入检验码)
     *
     * @param params 绑定参数
     */
    private void bindPlatform(String params) {
        Bundle bundle = SQHWConvert.parseBindPlatform(params);
        // parseBindPlatform must have stored a UserType under userType. Any other Serializable
        // fails the cast with ClassCastException, and a missing key gives null.
        UserType userType = (UserType) bundle.getSerializable("userType");
        riverSDKApi.sqSDKBindPlatform(mActivity, userType, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                Bundle extras = new Bundle();
                String content = SQHWConvert.paramsMapToString(result);
                mCallback.OnDispatchResult("bindPlatform", code, content, extras);
            }

        });
    }

    /**
     * 查询FB好友相关信息
     */
    public void getFBInGameFriendInfo() {
        riverSDKApi.sqSDKFBInGameFriendInfo(mActivity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                Bundle extras = new Bundle();
                String content = SQHWConvert.paramsMapToString(result);
                mCallback.OnDispatchResult("getFBInGameFriendInfo", code, content, extras);
            }
        });
    }

    /**
     * 邀请FB好友加入游戏
     *
     * @param params 邀请模版参数
     */
    private void inviteFBFriend(String params) {
        Bundle extras = SQHWConvert.parseInviteFBFriendJson(params);
        String pageName = extras.getString("title");
        String invitationText = extras.getString("message");
        // The invitation's title and message are passed as the SDK call's second and third
        // arguments, in that order.
        riverSDKApi.sqSDKInviteFBFriends(mActivity,pageName,invitationText,new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                Bundle extras = new Bundle();
                String content = SQHWConvert.paramsMapToString(result);
                mCallback.OnDispatchResult("inviteFBFriend", code, content, extras);
            }
        });
    }

    /**
     * 开放广告行为转化数据回调设置
     */
    private void setAdChannelDataCallback() {
        // Registers the ad channel data listener. Each time the SDK invokes it, the result goes to
        // the game under setAdChannelDataCallback.
        riverSDKApi.sqSDKSetAdChannelDataCallback(mActivity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                Bundle extras = new Bundle();
                String content = SQHWConvert.paramsMapToString(result);
                mCallback.OnDispatchResult("setAdChannelDataCallback", code, content, extras);
            }
        });
    }

    /**
     * 设置本地化接口
     *
     * @param params 本地化参数
     */
    private void setLocalLanguage(String params) {
        Bundle extras = SQHWConvert.parseSetLocalLanguageJson(params);
        String languageType = extras.getString("languageType");
        // languageType arrives as a string and must be a decimal integer, such as "2".
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, and then no
        // result is sent.
        riverSDKApi.sqSDKSetLocalLanguage(mActivity,Integer.parseInt(languageType));
        Bundle bundle = new Bundle();
        // The SDK call takes no callback, so success is reported at once with code 1 and the
        // caller's own params echoed back.
        mCallback.OnDispatchResult("setLocalLanguage", 1, params, bundle);
    }


    /**
     * 显示GetButtonList 后返回的GetButtonList内容
     */
    private void setGetButtonListCallback() {
        // Calls sqSDKGetButtonList and reports the list result under the apiName
        // setGetButtonListCallback.
        riverSDKApi.sqSDKGetButtonList(mActivity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                Bundle extras = new Bundle();
                String content = SQHWConvert.paramsMapToString(result);
                mCallback.OnDispatchResult("setGetButtonListCallback", code, content, extras);
            }
        });
    }


    @Override
    public String getAppConfig() {
        return null;
    }

    @Override
    public boolean isActionSupported(int actionType) {
        // Lists the seven function types that openActionExt can route. Any other value returns
        // false, which makes openActionExt report failure.
        switch (actionType) {
            case SQHWFunctionType.FUNCTION_TYPE_WEB_LINK:
            case SQHWFunctionType.FUNCTION_TYPE_OPEN_USER_CENTER:
            case SQHWFunctionType.FUNCTION_TYPE_FAQ_VIEW:
            case SQHWFunctionType.FUNCTION_TYPE_LOCAL_FAQ_VIEW:
            case SQHWFunctionType.FUNCTION_TYPE_NAVER_SDK_MAIN_VIEW:
            case SQHWFunctionType.FUNCTION_TYPE_GAME_HELPER:
            case SQHWFunctionType.FUNCTION_TYPE_FB_PAGE:
                return true;
            default:
                return false;
        }
    }
}
