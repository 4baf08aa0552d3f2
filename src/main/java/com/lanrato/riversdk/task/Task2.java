/*
 * Wraps one fired trigger and its action as a queue task, and routes each execute call by a ready
 * flag. While the flag is false the action's prepare step runs; otherwise the action itself runs.
 * The flag starts true, markPending clears it and prepare() sets it again, so a pending task takes
 * two execute calls. Cancelling makes isValid false and tells the action once through
 * onTaskFailed.
 */
package com.lanrato.riversdk.task;

import android.app.Activity;

import com.lanrato.riversdk.action.Action;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.trigger.FinishCallback;
import com.lanrato.riversdk.trigger.TaskReporter;

import java.util.Objects;
import java.util.concurrent.CancellationException;

/**
 * The task TcaCoreManager makes for a fired trigger. A pending task (its action is not
 * immediate) runs the action's prepare step when executed; once prepared it runs the action
 * itself. Two tasks are equal when they have the same action and trigger.
 */
public class Task2 implements TcaTask {

    private final Action<Object> action;
    private final Trigger trigger;
    private final TaskReporter reporter;
    /**
     * Starting true means a task never marked pending runs its action on the first execute.
     */
    private volatile boolean ready = true;
    private volatile boolean cancelled;

    public Task2(Action<Object> action, Trigger trigger, TaskReporter reporter) {
        this.action = action;
        this.trigger = trigger;
        this.reporter = reporter;
    }

    public void markPending() {
        ready = false;
    }

    public Action<Object> getAction() {
        return action;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    @Override
    public Trigger trigger() {
        return trigger;
    }

    @Override
    public Action<?> action() {
        return action;
    }

    @Override
    public TaskReporter reporter() {
        return reporter;
    }

    @Override
    public boolean isValid() {
        // An uncancelled task still becomes invalid once its trigger reports itself invalid.
        return !cancelled && action != null && trigger != null && trigger.isValid();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void prepare() {
        ready = true;
    }

    @Override
    public void execute(Activity activity, FinishCallback callback) {
        if (ready) {
            action.execute(activity, trigger, callback);
        } else {
            action.prepare(activity, trigger, callback);
        }
    }

    @Override
    public void cancel() {
        // Only the first cancel reports the failure; later calls do nothing.
        if (!cancelled) {
            cancelled = true;
            action.onTaskFailed(trigger, new CancellationException("task cancelled"));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Task2)) {
            return false;
        }
        Task2 other = (Task2) o;
        // Reporter and flags are left out, so a pending task and a ready task for the same action
        // and trigger are equal, and TaskQueue.add refuses the second.
        return Objects.equals(action, other.action) && Objects.equals(trigger, other.trigger);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, trigger);
    }

    @Override
    public String toString() {
        return "Task2{action=" + (action == null ? null : action.name()) + ", trigger=" + trigger
                + ", ready=" + ready + ", cancelled=" + cancelled + '}';
    }
}
