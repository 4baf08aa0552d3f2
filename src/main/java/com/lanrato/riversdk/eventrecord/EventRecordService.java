package com.lanrato.riversdk.eventrecord;

import android.content.Context;

import com.lanrato.riversdk.core.tca.model.RecordEvent;

import java.util.List;

/** Keeps the events the SDK recorded, per role, for features that send them along. */
public interface EventRecordService {

    /** Records an event; stageData names the role it happened to (a RoleData), if any. */
    void save(Context context, Object stageData, String eventType, String eventName, String eventValue);

    /** The events recorded for a role, oldest first. */
    List<RecordEvent> queryEvents(String roleId);
}
