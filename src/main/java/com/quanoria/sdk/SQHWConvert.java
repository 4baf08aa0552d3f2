/*
 * Subclasses MaxSDKUnityCallback unchanged; its constructor just forwards the game object to the
 * superclass.
 */
package com.quanoria.sdk;

import android.os.Bundle;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SQHWConvert {

    /**
     * Copies every map entry as a String extra, one Bundle key per map key.
     */
    static Bundle buildBundle(Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * When contain is true, the whole map is also stored as one JSON string under extData. For
     * example, {a=1} gives a="1" and extData="{\"a\":\"1\"}". A map key named extData is
     * overwritten by that string.
     */
    static Bundle buildBundle(Map<String, String> params, boolean contain) {
        Bundle bundle = buildBundle(params);
        if (contain) {
            bundle.putString("extData", paramsMapToString(params));
        }
        return bundle;
    }

    /**
     * Top-level fields name the order and the role, and purchase details come from the JSON nested
     * in extData.
     */
    static Bundle parsePurchaseJson(String state) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(state);

            String productId = json.optString("productId");
            String serverId = json.optString("serverId");
            String roleId = json.optString("roleId");
            String roleName = json.optString("roleName");
            String roleLevel = json.optString("roleLevel");
            String cpOrderId = json.optString("cpOrderId");
            String extData = json.optString("extData");

            // 解析 extData
            JSONObject extJson = new JSONObject(extData);
            // purchaseType arrives as a string and is stored as an int, so "2" becomes 2.
            int purchaseType = Integer.parseInt(extJson.optString("purchaseType"));
            String remark = extJson.optString("remark");
            String cpProductId = extJson.optString("cpProductId");
            String tagCurrency = extJson.optString("tagCurrency");
            String productDesc = extJson.optString("productDesc");
            String tagMoney = extJson.optString("tagMoney");

            // Every put comes after every read, so a failure while parsing leaves the Bundle empty
            // rather than half filled.
            bundle.putInt("purchaseType", purchaseType);
            bundle.putString("roleId", roleId);
            bundle.putString("roleName", roleName);
            bundle.putString("roleLevel", roleLevel);
            bundle.putString("serverId", serverId);
            bundle.putString("productId", productId);
            bundle.putString("cpOrderId", cpOrderId);
            bundle.putString("cpProductId", cpProductId);
            bundle.putString("tagCurrency", tagCurrency);
            bundle.putString("tagMoney", tagMoney);
            bundle.putString("productDesc", productDesc);
            bundle.putString("remark", remark);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    static Bundle parseRoleInfo(String extraData) {
        Bundle bundle = new Bundle();

        try {
            JSONObject json = new JSONObject(extraData);
            int dataType = Integer.parseInt(json.optString("dataType"));
            String serverId = json.optString("serverId");
            String roleId = json.optString("roleId");
            String roleName = json.optString("roleName");
            String roleLevel = json.optString("roleLevel");
            String vipLevel = json.optString("vipLevel");

            // Core role fields are stored before extData is parsed, so a bad extData still leaves
            // them in the Bundle.
            bundle.putInt("dataType", dataType);
            // The value read from serverId is stored under serverCode.
            bundle.putString("serverCode", serverId);
            bundle.putString("roleId", roleId);
            bundle.putString("roleName", roleName);
            bundle.putString("roleLevel", roleLevel);
            bundle.putString("vipLevel", vipLevel);

            // 额外参数
            String extData = json.optString("extData");
            // optString returns the text "null" for an explicit JSON null, so that case skips the
            // extra fields. A missing key gives "", which still reaches new JSONObject and throws
            // after the role fields are stored.
            if (extData != null && !extData.equals("null")) {
                // 解析 extData
                JSONObject extJson = new JSONObject(extData);

                // The roleDiamonds field is stored under the shorter key diamonds.
                String diamonds = extJson.optString("roleDiamonds");
                String castleLevel = extJson.optString("castleLevel");
                bundle.putString("diamonds", diamonds);
                bundle.putString("castleLevel", castleLevel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    static Bundle parseReportGameEventJson(String state) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(state);

            String eventName = json.optString("eventName");
            // eventName is stored first, so it survives even if eventData fails to parse.
            bundle.putString("eventName", eventName);

            // 解析 eventData
            String eventData = json.optString("eventData");
            // optString never returns null, so this block always runs. A missing or empty
            // eventData throws here, leaving only eventName in the Bundle.
            if (eventData != null) {
                JSONObject extJson = new JSONObject(eventData);
                String eventKey = extJson.optString("eventKey");
                String eventValue = extJson.optString("eventValue");
                bundle.putString("eventKey", eventKey);
                bundle.putString("eventValue", eventValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * The numeric sharePlatform code selects a SocialType. Title, url and image path always
     * follow, and the role and achievement fields are added only when extData is present.
     */
    static Bundle parseShareJson(String state) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(state);

            SocialType socialType = null;
            int plateType = Integer.parseInt(json.optString("sharePlatform"));
            // Codes 200 and 202 to 205 are mapped, and any other code falls to FACEBOOK_TYPE. For
            // example, 202 gives LINE_TYPE, while 201 goes through the default and gives
            // FACEBOOK_TYPE.
            switch (plateType) {
                case 200:
                    socialType = SocialType.FACEBOOK_TYPE;
                    break;

                case 202:
                    socialType = SocialType.LINE_TYPE;
                    break;

                case 203:
                    socialType = SocialType.TWITTER_TYPE;
                    break;

                case 204:
                    /**
                     * Facebook messenger
                     */
                    socialType = SocialType.MESSENGER_TYPE;
                    break;

                case 205:
                    /**
                     * 分享到KAKAO
                     */
                    socialType = SocialType.KAKAO_TYPE;
                    break;

                default:
                    socialType = SocialType.FACEBOOK_TYPE;
                    break;
            }

            String title = json.optString("title");
            String url = json.optString("url");
            String imagePath = json.optString("imageLocalPath");

            // The enum is stored with putSerializable, so the receiver reads it back with
            // getSerializable and a cast.
            bundle.putSerializable("socialType", socialType);
            bundle.putString("title", title);
            bundle.putString("url", url);
            bundle.putString("imagePath", imagePath);

            // 解析 extData
            String extData = json.optString("extData");
            // An extData holding JSON null returns early, with only socialType, title, url and
            // imagePath set.
            if (extData == null || extData.equals("null")) {
                return bundle;
            }

            JSONObject extJson = new JSONObject(extData);

            // These fields are read from the nested extData object, not the top level, even though
            // other parsers read serverId and roleId at the top level.
            String isSimplyShare = extJson.optString("isSimplyShare");
            String achieveId = extJson.optString("achievementId");
            String serverId = extJson.optString("serverId");
            String roleId = extJson.optString("roleId");
            String roleName = extJson.optString("roleName");

            bundle.putString("isSimplyShare", isSimplyShare);
            bundle.putString("achievementId", achieveId);
            bundle.putString("serverId", serverId);
            bundle.putString("roleId", roleId);
            bundle.putString("roleName", roleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    static Bundle parseOpenActionExtJson(String state) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(state);

            // type is parsed to an int, while data is passed through unparsed as a string.
            int type = Integer.parseInt(json.optString("type"));
            String data = json.optString("data");

            bundle.putInt("type", type);
            bundle.putString("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    static Bundle parseOpenLinkJson(String state) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(state);
            String url = json.optString("url");

            bundle.putString("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    static Bundle parseFBPageJson(String state) {
        Bundle bundle = new Bundle();
        try {
            // This is the only parser that checks its input for null or the text "null" before
            // parsing, and in that case it returns an empty Bundle.
            if (state == null || state.equals("null")) {
                return bundle;
            }
            JSONObject json = new JSONObject(state);
            String pageId = json.optString("pageId");
            String pageName = json.optString("pageName");

            bundle.putString("pageId", pageId);
            bundle.putString("pageName", pageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    static Bundle parseDispatchSyncJson(String state) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(state);
            String apiName = json.optString("apiName");
            String extData = json.optString("extData");

            bundle.putString("apiName", apiName);
            // Unlike the other parsers, this one keeps extData as raw text and does not parse it.
            bundle.putString("extData", extData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    static Bundle parseSkuDetailJson(String state) {
        Bundle bundle = new Bundle();

        try {
            JSONObject json = new JSONObject(state);
            int purchaseType = Integer.parseInt(json.optString("purchaseType"));
            // productIDs is one comma-separated string, not a JSON array.
            String productIDs = json.optString("productIDs");

            bundle.putInt("purchaseType", purchaseType);

            // A JSON null skips the productIDs key entirely. A missing key gives "", which passes
            // this check.
            if (productIDs != null && !productIDs.equals("null")) {
                // Parts are not trimmed, so "a, b" gives "a" and " b". An empty string splits into
                // one empty element, giving the list [""].
                String[] arrayStrProductIDs = productIDs.split(",");
                ArrayList<String> listProductIDs = new ArrayList<>(Arrays.asList(arrayStrProductIDs));
                bundle.putStringArrayList("productIDs", listProductIDs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    static Bundle parseBindPlatform(String state) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(state);
            int userType = Integer.parseInt(json.optString("userType"));
            UserType type;
            // Codes 1 to 11 map to a UserType, and any other code, including 0, gives NULL_TYPE.
            // For example, 4 gives GOOGLE_TYPE and 12 gives NULL_TYPE.
            switch (userType) {
                case 1:
                    type = UserType.NORMAL_TYPE;
                    break;
                case 2:
                    type = UserType.ANYNOMOUS_TYPE;
                    break;
                case 3:
                    type = UserType.FACEBOOK_TYPE;
                    break;
                case 4:
                    type = UserType.GOOGLE_TYPE;
                    break;
                case 5:
                    type = UserType.TWITTER_TYPE;
                    break;
                case 6:
                    type = UserType.HUAWEI_TYPE;
                    break;
                case 7:
                    type = UserType.MIGRATE_CODE;
                    break;
                case 8:
                    type = UserType.LINE_TYPE;
                    break;
                case 9:
                    type = UserType.NAVER_TYPE;
                    break;
                case 10:
                    type = UserType.DMM_TYPE;
                    break;
                case 11:
                    type = UserType.VK_TYPE;
                    break;
                default:
                    type = UserType.NULL_TYPE;
                    break;
            }
            bundle.putSerializable("userType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    static Bundle parseInviteFBFriendJson(String state) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(state);
            // Both fields are copied as plain strings, and a missing field becomes "".
            String title = json.optString("title");
            String message = json.optString("message");

            bundle.putString("title", title);
            bundle.putString("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    static Bundle parseSetLocalLanguageJson(String state) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(state);
            // languageType stays a string, and a missing field is stored as "".
            String languageType = json.optString("languageType");

            bundle.putString("languageType", languageType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    static String paramsMapToString(Map<String, String> params) {
        // A null or empty map gives "" rather than "{}", so buildBundle with contain set then
        // stores an empty extData.
        if (params == null || params.isEmpty()) {
            return "";
        }
        try {
            return new JSONObject(params).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

}
