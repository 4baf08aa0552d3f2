package com.lanrato.riversdk.action;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.trigger.FinishCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * What the trigger engine (TcaCoreManager) runs. An action belongs to one stage: it adds its
 * fields to the stage's request, gets the answer (type 0: the whole data, type 1: the trigger
 * list), is initialised once the answer is in, and runs when one of its triggers fires.
 *
 * @param <T> the stage data (for stage 2 the RoleData of the entered server)
 */
public interface Action<T> {

    int getStage();

    String getTag();

    /** The name the task queue logs it by. */
    String name();

    Bundle buildRequestBundle(T stageData);

    void handle(int type, List<Trigger> triggers, JSONObject data, T stageData);

    void init(Context context);

    boolean isActivated();

    /** False when a task must first be prepared (see {@link #prepare}) before it runs. */
    boolean isImmediate();

    /** False when a trigger fires once only. */
    boolean isRepeatable();

    /** Gets a pending task ready (e.g. loads its page); reports 1 through the callback when ready. */
    void prepare(Context context, Trigger trigger, FinishCallback callback);

    /** Runs the action for a trigger that fired; reports 1 (done) or another code through the callback. */
    void execute(Context context, Trigger trigger, FinishCallback callback);

    /** A task of this action was dropped or cancelled before it could run. */
    void onTaskFailed(Trigger trigger, Exception e);
}
