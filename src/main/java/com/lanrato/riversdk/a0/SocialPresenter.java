/*
 * Presenter that runs Facebook login, friend lists, Facebook sharing and invites, and LINE
 * sharing, and reports each outcome to a caller's ResultCallback2. One FacebookApi, one Facebook
 * AuthAction and one Facebook SocialProvider are built in the constructor and shared by every
 * flow. Results of launched screens reach authAction and socialProvider only when the host
 * forwards them through onActivityResult, and onDestroy logs out and releases the provider. Each
 * flow maps provider callbacks the same way: error and failure become onFailure with the
 * provider's code, cancel becomes onFailure with -1 and a localized message, and success becomes
 * onSuccess with code 1. Invites take two steps: the provider's invite dialog, then a request sent
 * through FacebookApi.
 */
package com.lanrato.riversdk.a0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.a.AuthAction;
import com.lanrato.riversdk.auth.AuthListener;
import com.lanrato.riversdk.b0.FacebookApi;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.view.QuestionDialog;
import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.n4.SocialProvider;
import com.lanrato.riversdk.o4.SocialCallback;
import com.lanrato.riversdk.p4.ShareParams;
import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.TimeUtils2;
import com.lanrato.riversdk.x2.ActivityLifecycleListener;
import com.lanrato.riversdk.z.ShareContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 社交Presenter层，处理业务逻辑
 */
public class SocialPresenter implements ActivityLifecycleListener {

    public final static String TAG = "SocialPresenter";

    /**
     * Shared by every login; each login installs a new listener on it, so only the callback of the
     * latest login call receives the auth result.
     */
    private AuthAction authAction;

    /**
     * Sends the invite request in the second step of sendInvite; it is the only user of the
     * constructor extras.
     */
    private FacebookApi graphApi;
    /**
     * Facebook provider shared by the friend fetches, Facebook sharing and invites; shareToLine
     * builds its own LINE provider instead.
     */
    private SocialProvider socialProvider;

    public SocialPresenter(Bundle extras) {
        // The extras go only to FacebookApi; the action and the provider are both fixed to
        // Facebook just below.
        graphApi = new FacebookApi(extras);

        authAction = new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
        socialProvider = new SocialProvider().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    /**
     * facebook授权登录
     */
    private void loginWithFacebook(Activity activity, final ResultCallback2<Bundle> callback) {
        // The application context is captured so the cancel message can be looked up when the
        // listener fires.
        final Context appContext = activity.getApplicationContext();
        authAction.setListener(new AuthListener<Bundle>() {
            @Override
            public void onError(int errorCode, String message, Map args) {
                notifyFailure(errorCode, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                notifyFailure(errorCode, message, callback);
            }

            @Override
            public void onSuccess(Bundle data) {
                // A null callback is allowed; success reports code 1 with the auth bundle as
                // returned.
                if (callback != null) {
                    callback.onSuccess(1, data);
                }
            }

        }).startAuth(activity, 2);
    }

    /**
     * 获取可邀请好友
     *
     * @param activity
     * @param callback
     */
    public void fetchInvitableFriends(Activity activity, final ResultCallback2<List<Friend>> callback) {
        // Maps each returned bundle to a Friend holding its invite token, name and picture; a
        // missing key leaves that field null.
        final Context appContext = activity.getApplicationContext();
        socialProvider.fetchInvitableFriends(activity.getApplicationContext(), new SocialCallback<Bundle[]>() {
            @Override
            public void onError(int errorCode, String message, Map<String, Object> args) {
                notifyFailure(errorCode, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                notifyFailure(errorCode, message, callback);
            }

            @Override
            public void onSuccess(Bundle[] bundles) {
                // A null or empty result is reported as success with an empty list.
                if (bundles != null && bundles.length > 0) {
                    // Friends keep the order of the bundles, e.g. two bundles give a two-element
                    // list in the same sequence.
                    List<Friend> friends = new ArrayList<Friend>();
                    for (Bundle bundle : bundles) {
                        Friend friend = new Friend();
                        friend.setToken(bundle.getString("inviteToken"));
                        friend.setName(bundle.getString("name"));
                        friend.setPicture(bundle.getString("picture"));
                        friends.add(friend);
                    }

                    callback.onSuccess(1, friends);
                } else {
                    callback.onSuccess(1, new ArrayList<Friend>());
                }
            }
        });
    }

    /**
     * 获取好友
     *
     * @param activity
     * @param callback
     */
    public void fetchFriends(Activity activity, final ResultCallback2<List<Friend>> callback) {
        // Same mapping as fetchInvitableFriends, except each Friend gets its "fbid" value instead
        // of an invite token.
        final Context appContext = activity.getApplicationContext();
        socialProvider.fetchFriends(appContext, new SocialCallback<Bundle[]>() {
            @Override
            public void onError(int errorCode, String message, Map<String, Object> args) {
                notifyFailure(errorCode, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                notifyFailure(errorCode, message, callback);
            }

            @Override
            public void onSuccess(Bundle[] bundles) {
                // A null or empty array still succeeds, with an empty list rather than null.
                if (bundles != null && bundles.length > 0) {
                    List<Friend> friends = new ArrayList<Friend>();
                    for (Bundle bundle : bundles) {
                        Friend friend = new Friend();
                        friend.setFbId(bundle.getString("fbid"));
                        friend.setName(bundle.getString("name"));
                        friend.setPicture(bundle.getString("picture"));
                        friends.add(friend);
                    }

                    callback.onSuccess(1, friends);
                } else {
                    callback.onSuccess(1, new ArrayList<Friend>());
                }
            }
        });
    }

    /**
     * 完成当前Activity
     */
    public void finishActivity(Activity activity) {
        // Does nothing for a null activity or one already finishing, so repeated calls do not call
        // finish twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 生命周期方法回调
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    /**
     * Every result goes to both authAction and socialProvider whatever its requestCode, so telling
     * their own requests apart is left to each of them.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int responseCode, Intent responseIntent) {
        if (authAction != null) {
            authAction.handleAuthResult(activity, requestCode, responseCode, responseIntent);
        }

        if (socialProvider != null) {
            socialProvider.handleActivityResult(activity, requestCode, responseCode, responseIntent);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Destroying the host activity logs out through authAction and then releases the shared
        // provider, both with the application context.
        if (authAction != null) {
            authAction.logout(activity.getApplicationContext());
        }

        if (socialProvider != null) {
            socialProvider.release(activity.getApplicationContext());
        }
    }

    /**
     * PlatformInfo.update() is called right after auth is started, without waiting for the
     * listener to report a result.
     */
    public void login(Activity activity, ResultCallback2<Bundle> callback) {
        loginWithFacebook(activity, callback);
        PlatformInfo.update();
    }

    public void openFaq(Activity activity, String faqTitle, String faqId) {
        // The title and id are logged before any check, so calls that are later ignored still
        // appear in the log.
        LogHelper.i(TAG, "openFaq title = "+faqTitle+" content = "+faqId);

        // An invalid activity or an empty title or id returns silently; no dialog is shown and
        // nothing reports back.
        if (!TimeUtils2.isActivityValid(activity)) {
            return;
        }
        if (StringUtils.isNotEmpty(faqTitle) && StringUtils.isNotEmpty(faqId)) {
            QuestionDialog dialog = new QuestionDialog(activity, faqTitle, faqId);
            dialog.show();
        }
    }

    public void shareToFacebook(final Activity activity, ShareContent shareContent, final ResultCallback2<String> callback) {
        // A null content is logged as the text "null" instead of calling toString on it.
        LogHelper.i(TAG, "fbShare content = " + (shareContent == null ? "null" : shareContent.toString()));

        // Returns without calling the callback when the activity check fails or the content is
        // null.
        if (!TimeUtils2.isActivityValid(activity) || shareContent == null) {
            return;
        }

        final Context appContext = activity.getApplicationContext();
        // Link, title, content and image are copied into ShareParams one to one.
        ShareParams shareParams = new ShareParams();
        shareParams.link = shareContent.getLink();
        shareParams.title = shareContent.getTitle();
        shareParams.content = shareContent.getContent();
        shareParams.image = shareContent.getImage();
        socialProvider.share(activity, shareParams, new SocialCallback<Bundle>() {
            @Override
            public void onError(int errorCode, String message, Map<String, Object> args) {
                notifyFailure(errorCode, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                notifyFailure(errorCode, message, callback);
            }

            @Override
            public void onSuccess(Bundle data) {
                if (callback != null) {
                    // Success yields the "postId" value of the result bundle, or an empty string
                    // when that key is absent or null.
                    callback.onSuccess(1, data.getString("postId", ""));
                }
            }
        });
    }

    /**
     * First step: the provider's invite dialog gets the message, title and tokens; on success its
     * request id and "friendsId" list go to sendFacebookInvite, whose result reaches the callback
     * as a JSONObject.
     */
    public void sendInvite(final Activity activity, String title, String message, final List<String> tokens, final Bundle extras,
            final ResultCallback2<JSONObject> callback) {
        final Context appContext = activity.getApplicationContext();
        // Tokens are turned into an array for the provider, and the message is passed before the
        // title in this call.
        socialProvider.sendInvite(activity, message, title, tokens.toArray(new String[]{}), new SocialCallback<Bundle>() {
            @Override
            public void onError(int errorCode, String message, Map<String, Object> args) {
                notifyFailure(errorCode, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                notifyFailure(errorCode, message, callback);
            }

            @Override
            public void onSuccess(Bundle data) {
                String requestId = data.getString("request");
                // This inner list shadows the tokens parameter: the ids returned by the dialog,
                // not the tokens passed in, are what is sent on.
                ArrayList<String> tokens = data.getStringArrayList("friendsId");
                sendFacebookInvite(activity, requestId, tokens, extras, callback);
            }
        });
    }

    private void sendFacebookInvite(Activity activity, String requestId, List<String> tokens,
            Bundle extras, ResultCallback2<JSONObject> callback) {
        // Joins the tokens with commas, e.g. ["a","b"] builds "a,b," and the substring below drops
        // the final comma to give "a,b".
        StringBuilder tokenBuilder = new StringBuilder();
        for (String token : tokens) {
            tokenBuilder.append(token).append(",");
        }
        String tokenStr = tokenBuilder.substring(0, tokenBuilder.length() - 1);

        // Second step: graphApi receives the request id, the joined tokens and the
        // constructor-independent extras of this call, and reports to the same callback.
        graphApi.sendInviteRequest(activity, requestId, tokenStr, extras, callback);
    }

    public void shareToLine(final Activity activity, ShareContent lineContent, final ResultCallback2<Boolean> callback) {
        LogHelper.i(TAG, "lineShare content = " + (lineContent == null ? "null" : lineContent.toString()));

        if (!TimeUtils2.isActivityValid(activity) || lineContent == null) {
            return;
        }
        // The application context is kept for the cancel message lookup.
        final Context appContext = activity.getApplicationContext();

        ShareParams shareParams = new ShareParams();
        shareParams.link = lineContent.getLink();
        shareParams.title = lineContent.getTitle();
        shareParams.content = lineContent.getContent();
        shareParams.image = lineContent.getImage();
        // A new local provider set to LINE is built for each call instead of using the Facebook
        // field.
        SocialProvider socialProvider = new SocialProvider();
        socialProvider.setPlatform(PlatformInfo.Platform.LINE).share(activity, shareParams, new SocialCallback<Bundle>() {
            @Override
            public void onError(int errorCode, String message, Map<String, Object> args) {
                // Errors are routed through onFailure, so the args map is dropped and both paths
                // report the same way.
                onFailure(errorCode, message);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                notifyFailure(errorCode, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onSuccess(Bundle data) {
                if (callback != null) {
                    // Success reports true; the contents of the result bundle are not read.
                    callback.onSuccess(1, true);
                }
            }
        });
    }

    /**
     * Takes a raw ResultCallback2 so callbacks of any result type can share it; a null callback is
     * ignored.
     */
    private void notifyFailure(int errorCode, String errorDetail, ResultCallback2 callback) {
        if (callback != null) {
            callback.onFailure(errorCode, errorDetail);
        }
    }

    /**
     * Cancel is reported as onFailure with code -1 and the text stored under the
     * "i1_sdk_fb_social_cancel" resource key, so callers see it as a failure.
     */
    private void notifyCancel(Context appContext, ResultCallback2 callback) {
        if (callback != null) {
            callback.onFailure(-1, ResourceUtils.getString(appContext, "i1_sdk_fb_social_cancel"));
        }
    }
}
