package com.lanrato.riversdk.monitor;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.domain.DomainUrls;
import com.lanrato.riversdk.tca.GlobalTcaManager;

import java.util.HashMap;
import java.util.Map;

/**
 * What RiverDataMonitor needs from the global SDK: the address events are uploaded to, the
 * session fields each upload carries (game, user, role, device), and the trigger engine that
 * hears every recorded event.
 */
public class GlobalMonitorProvider {

    private static final String TAG = "GlobalMonitorProvider";

    private volatile GlobalTcaManager tcaManager;

    /** Called once by RiverDataMonitor.init: starts the trigger engine. */
    public void onInit(Context context) {
        GlobalTcaManager manager = new GlobalTcaManager();
        manager.initialize(context);
        tcaManager = manager;
        LogHelper.i(TAG, "monitor init, upload to " + getUploadUrl());
    }

    public String getUploadUrl() {
        return DomainUrls.INSTANCE.getEventTrackUrl();
    }

    /** The fields of the game, the signed-in user and role, and the device, read at each upload. */
    public Map<String, String> getSessionParams() {
        SDKInformation sdk = SDKInformation.getInstance();
        DataMap config = sdk.getConfigDataMap();
        UserInformation user = UserInformation.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("gameId", nz(config.getStringData("PRODUCTID", "")));
        params.put("gameCode", nz(config.getStringData("GAMECODE", "")));
        params.put("androidId", nz(sdk.getHashedAndroidId()));
        params.put("deviceModel", nz(sdk.getDeviceModel()));
        params.put("sdkVersion", nz(sdk.getPlatformVersionName()));
        params.put("uid", nz(user.getUserId()));
        params.put("loginAccount", nz(user.getLoginAccount()));
        params.put("serverId", nz(user.getServerId()));
        params.put("roleId", nz(user.getRoleId()));
        params.put("roleLevel", nz(user.getRoleLevel()));
        return params;
    }

    /** Every event RiverDataMonitor records, with its type, name and value. */
    public void onEventRecorded(String eventType, String eventName, String eventValue) {
        GlobalTcaManager manager = tcaManager;
        if (manager != null) {
            manager.reportEventWithType(eventType, eventName, eventValue);
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
