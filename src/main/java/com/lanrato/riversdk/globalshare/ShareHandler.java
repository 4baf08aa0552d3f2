/*
 * Asks the server for the share page of an award. The user's and role's fields are packed as JSON
 * text into a form bundle with the game id and the action name, then posted to the float view
 * execute URL. The server's JSON answer is turned into exactly one of the three callback outcomes.
 * Each call makes one request, and nothing is kept between calls.
 */
package com.lanrato.riversdk.globalshare;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.StringUtils;
import com.lanrato.riversdk.callback.ResponseCallback;
import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.constant.GlobalURLConstant;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.request.NetRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The global variant's award share: asks the SDK's action service (action "fb_share") for the
 * page that shares the award, for the role that earns it.
 */
public class ShareHandler {

    private static final String TAG = "ShareHandler";
    private static final String SHARE_ACTION = "fb_share";

    /**
     * Answers onSuccess with "title" and "url" of the share page, onFailure when the server
     * refuses or gives no url, onError when the request fails.
     */
    public void requestShareLink(Context context, ShareAwardInfo info, SocialType type, final ResultCallback2<Bundle> callback) {
        JSONObject params = new JSONObject();
        // A JSONException is only logged; the request still goes out with the fields put before
        // the failure.
        try {
            params.put("user", UserInformation.getInstance().getLoginAccount());
            params.put("uid", UserInformation.getInstance().getUserId());
            params.put("server_id", info.getServerId());
            params.put("role_id", info.getRoleId());
            params.put("role_name", info.getRoleName());
            params.put("award_id", info.getAwardId());
            // A null social type leaves the key out, because JSONObject.put with a null value
            // removes the key.
            params.put("social_type", type == null ? null : type.name());
        } catch (JSONException e) {
            LogHelper.e(TAG, "requestShareLink params error:" + e);
        }
        // The capacity of 4 is only a size hint; three entries are put.
        Bundle bundle = new Bundle(4);
        bundle.putString("game_id", SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID"));
        bundle.putString("action", SHARE_ACTION);
        bundle.putString("params", params.toString());
        NetRequestUtil.getInstance().doPostRequest(context, GlobalURLConstant.getFloatViewSdkExecuteUrl(),
                RequestEntity.obtain(bundle), new ResponseCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.d(TAG, "requestShareLink result:" + StringUtils.toLogString(result));
                        // The page URL is read from data.url, and a missing data object or url
                        // yields an empty string.
                        JSONObject data = result == null ? null : result.optJSONObject("data");
                        String url = data == null ? "" : data.optString("url");
                        // Success needs a non-null answer, result equal to 1 and a non-empty url.
                        // For example, {"result":1,"data":{}} fails with code 1 and the server's
                        // msg, and a null answer fails with code 0 and an empty message.
                        if (result == null || result.optInt("result") != 1 || StringUtils.isEmpty(url)) {
                            callback.onFailure(result == null ? 0 : result.optInt("result"),
                                    result == null ? "" : result.optString("msg"));
                            return;
                        }
                        Bundle link = new Bundle(2);
                        link.putString("title", data.optString("title"));
                        link.putString("url", url);
                        callback.onSuccess(1, link);
                    }

                    @Override
                    public void callbackError(String error) {
                        LogHelper.e(TAG, "requestShareLink error:" + error);
                        // Transport errors carry code -1, which keeps them apart from server
                        // refusals, which go to onFailure.
                        callback.onError(-1, error);
                    }
                });
    }
}
