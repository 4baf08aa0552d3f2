package com.lanrato.riversdk.eventrecord;

import android.content.Context;

import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.tca.model.RecordEvent;
import com.lanrato.riversdk.data.RoleData;
import com.lanrato.riversdk.storage.EventStorage;

import java.util.List;

/**
 * The trigger engine's record of events, over an EventStorage. An event belongs to the role of
 * the stage data (the entered server's RoleData), else to the current role, else to no role ("").
 */
public class EventRecordStore implements EventRecordService {

    private final EventStorage storage;

    public EventRecordStore(EventStorage storage) {
        this.storage = storage;
    }

    @Override
    public void save(Context context, Object stageData, String eventType, String eventName, String eventValue) {
        String roleId = null;
        if (stageData instanceof RoleData) {
            roleId = ((RoleData) stageData).getRoleId();
        }
        if (roleId == null || roleId.isEmpty()) {
            roleId = UserInformation.getInstance().getRoleId();
        }
        storage.insert(roleId == null ? "" : roleId, eventType, eventName, eventValue, System.currentTimeMillis());
    }

    @Override
    public List<RecordEvent> queryEvents(String roleId) {
        return storage.query(roleId == null ? "" : roleId);
    }
}
