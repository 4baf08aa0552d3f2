package com.lanrato.riversdk.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.eventrecord.EventRecordStore;
import com.lanrato.riversdk.trigger.FinishCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * The base of the SDK's trigger actions. The name given to the constructor is the action type
 * the server's triggers name (tcaAction) and the tag it is registered under. The stage answer is
 * passed to onServerInfo. By default an action is
 * active, immediate and repeatable, and needs no preparing.
 */
public abstract class ActionBase<T> implements Action<T> {

    private final String actionName;
    private volatile EventRecordStore tracker;
    private volatile boolean serverInfoReceived;

    public ActionBase(String actionName) {
        this.actionName = actionName;
    }

    /** The action type ("sdkPopup", "appScore", ...), as the triggers name it. */
    public String getActionType() {
        return actionName;
    }

    @Override
    public String getTag() {
        return actionName;
    }

    @Override
    public String name() {
        return getTag();
    }

    public void setTracker(EventRecordStore tracker) {
        this.tracker = tracker;
    }

    /** The store of recorded events, for actions that send them along. */
    public EventRecordStore getTracker() {
        return tracker;
    }

    @Override
    public Bundle buildRequestBundle(T stageData) {
        return null;
    }

    @Override
    public void handle(int type, List<Trigger> allTriggers, JSONObject data, T stageData) {
        // Type 1 only lists the triggers, which an action does not keep.
        if (type == 1) {
            return;
        }
        serverInfoReceived = data != null;
        onServerInfo(type, data, stageData);
    }

    /** The stage answer's data for this action. */
    public void onServerInfo(int behaviorMode, JSONObject data, Object userData) {
    }

    public boolean hasServerInfo() {
        return serverInfoReceived;
    }

    /** The object under key in data, or data itself for an empty key. */
    public JSONObject getServerConfig(String key, JSONObject data) {
        if (data == null || TextUtils.isEmpty(key)) {
            return data;
        }
        return data.optJSONObject(key);
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public boolean isActivated() {
        return true;
    }

    @Override
    public boolean isImmediate() {
        return true;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public void prepare(Context context, Trigger trigger, FinishCallback callback) {
        if (callback != null) {
            callback.onFinished(1, "ready", this, trigger);
        }
    }

    @Override
    public void onTaskFailed(Trigger trigger, Exception e) {
        LogHelper.w(getTag(), "task of " + trigger + " dropped: " + e);
    }

    /** True for an Activity that is neither finishing nor destroyed. */
    public boolean isActivityValid(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
