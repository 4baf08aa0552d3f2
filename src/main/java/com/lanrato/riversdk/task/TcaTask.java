package com.lanrato.riversdk.task;

import android.app.Activity;

import com.lanrato.riversdk.action.Action;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.trigger.FinishCallback;
import com.lanrato.riversdk.trigger.TaskReporter;

/**
 * A task of the trigger task queue (task.TaskExecutor): a fired trigger and its action. A task
 * that is not ready is first executed to prepare it, then made ready and executed for real.
 */
public interface TcaTask {

    Trigger trigger();

    Action<?> action();

    TaskReporter reporter();

    boolean isValid();

    boolean isReady();

    /** Marks a prepared task ready. */
    void prepare();

    void execute(Activity activity, FinishCallback callback);

    void cancel();
}
