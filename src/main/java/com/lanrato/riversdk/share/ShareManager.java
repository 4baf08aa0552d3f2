package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.TaskExecutor;
import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.globalshare.ShareHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares to a social app: the app of the SocialType is opened with a send intent carrying the
 * title and link (and the image, if any). The callback answers 1 once the app is opened, or an
 * error code with "msg".
 */
public class ShareManager {

    private static final String TAG = "ShareManager";

    /** The target app is not installed (or takes no shares). */
    public static final int CODE_APP_MISSING = -1;
    /** No activity to open the app from, or no target. */
    public static final int CODE_BAD_PARAMS = -2;
    /** The award's share page could not be had. */
    public static final int CODE_NO_LINK = -3;

    private static volatile ShareManager sInstance;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (sInstance == null) {
            synchronized (ShareManager.class) {
                if (sInstance == null) {
                    sInstance = new ShareManager();
                }
            }
        }
        return sInstance;
    }

    /** The package of the app each SocialType shares to. */
    public static String getTargetPackage(SocialType type) {
        switch (type) {
            case LINE_TYPE:
                return "jp.naver.line.android";
            case TWITTER_TYPE:
                return "com.twitter.android";
            case MESSENGER_TYPE:
                return "com.facebook.orca";
            case KAKAO_TYPE:
                return "com.kakao.talk";
            case FACEBOOK_TYPE:
            default:
                return "com.facebook.katana";
        }
    }

    /**
     * Link share: title and url go to the app of the type as text.
     */
    public void share(Activity activity, SocialType type, String title, String url, Uri image, SDKCallback callback) {
        LogHelper.d(TAG, "share type=" + type + " title=" + title + " url=" + url + " image=" + image);
        if (activity == null || type == null) {
            answer(callback, CODE_BAD_PARAMS, "no activity or target", null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(getTargetPackage(type));
        String text = title == null || title.isEmpty() ? url : (url == null || url.isEmpty() ? title : title + "\n" + url);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            LogHelper.w(TAG, "share target missing: " + intent.getPackage());
            answer(callback, CODE_APP_MISSING, ResourceUtils.getString(activity, "g1_sdk_share_app_not_installed"), null);
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "share start error:" + e);
            answer(callback, CODE_APP_MISSING, ResourceUtils.getString(activity, "g1_sdk_share_app_not_installed"), null);
            return;
        }
        Map<String, String> result = new HashMap<>();
        result.put("socialType", type.name());
        result.put("url", url == null ? "" : url);
        answer(callback, 1, ResourceUtils.getString(activity, "g1_sdk_share_success"), result);
    }

    /**
     * Award share: the handler asks the server for the award's share page, which is then shared
     * as a link; the answer carries the award and role fields. May be called off the main thread.
     */
    public void share(final Activity activity, ShareHandler handler, final ShareAwardInfo info, final SocialType type,
            final Uri image, final SDKCallback callback) {
        LogHelper.d(TAG, "share award info=" + info + " type=" + type);
        if (activity == null || handler == null || info == null || type == null) {
            answer(callback, CODE_BAD_PARAMS, "no activity, award or target", null);
            return;
        }
        handler.requestShareLink(activity, info, type, new ResultCallback2<Bundle>() {
            @Override
            public void onSuccess(int statusCode, final Bundle link) {
                TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        share(activity, type, link.getString("title"), link.getString("url"), image, new SDKCallback() {
                            @Override
                            public void onResult(int statusCode, Map<String, String> params) {
                                Map<String, String> result = new HashMap<>(params);
                                result.put("awardId", info.getAwardId() == null ? "" : info.getAwardId());
                                result.put("serverId", info.getServerId() == null ? "" : info.getServerId());
                                result.put("roleId", info.getRoleId() == null ? "" : info.getRoleId());
                                if (callback != null) {
                                    callback.onResult(statusCode, result);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                answer(callback, CODE_NO_LINK, errorMsg, null);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                answer(callback, CODE_NO_LINK, errorMsg, null);
            }
        });
    }

    private static void answer(SDKCallback callback, int code, String msg, Map<String, String> fields) {
        if (callback == null) {
            return;
        }
        Map<String, String> result = fields == null ? new HashMap<String, String>() : fields;
        result.put("msg", msg == null ? "" : msg);
        callback.onResult(code, result);
    }
}
