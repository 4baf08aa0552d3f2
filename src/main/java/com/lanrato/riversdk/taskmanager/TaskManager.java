package com.lanrato.riversdk.taskmanager;

import android.os.Process;

import com.lanrato.riversdk.TaskExecutor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.task.SDKTask;
import com.lanrato.riversdk.task.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs tasks in dependency order. A queue from {@link #getQueue()} collects tasks and what each
 * depends on; {@link TaskQueue#start()} hands them over. A task starts when every task it depends
 * on has finished (a task that throws counts as finished), on the main thread or a worker as it
 * says, and runs once.
 */
public class TaskManager {

    private static final String TAG = "TaskManager";
    private static final TaskManager INSTANCE = new TaskManager();

    /** Started tasks that wait for their dependencies, with what they wait for. */
    private final Map<Task, Set<Task>> waiting = new LinkedHashMap<>();
    private final Set<Task> running = new HashSet<>();
    private final Set<Task> finished = Collections.newSetFromMap(new java.util.WeakHashMap<Task, Boolean>());
    /** The last task queued under each name. */
    private final Map<String, Task> byName = new HashMap<>();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public TaskQueue getQueue() {
        return new TaskQueue(this);
    }

    synchronized Task findTask(String name) {
        return byName.get(name);
    }

    /** Called by {@link TaskQueue#start()}. */
    void submit(String queueName, Map<Task, Set<Task>> tasks) {
        List<Task> ready;
        synchronized (this) {
            for (Map.Entry<Task, Set<Task>> entry : tasks.entrySet()) {
                Task task = entry.getKey();
                byName.put(task.getName(), task);
                if (finished.contains(task) || running.contains(task)) {
                    LogHelper.w(TAG, queueName + ": " + task + " was started before, it runs once");
                    continue;
                }
                Set<Task> deps = waiting.get(task);
                if (deps == null) {
                    deps = new HashSet<>();
                    waiting.put(task, deps);
                }
                deps.addAll(entry.getValue());
            }
            ready = takeReady();
        }
        dispatch(ready);
    }

    /** Removes from waiting the tasks whose dependencies have all finished, highest priority first. */
    private List<Task> takeReady() {
        List<Task> ready = new ArrayList<>();
        Iterator<Map.Entry<Task, Set<Task>>> it = waiting.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Task, Set<Task>> entry = it.next();
            entry.getValue().removeAll(finished);
            if (entry.getValue().isEmpty()) {
                ready.add(entry.getKey());
                running.add(entry.getKey());
                it.remove();
            }
        }
        Collections.sort(ready, (a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        return ready;
    }

    private void dispatch(List<Task> ready) {
        for (final Task task : ready) {
            if (task.isRunOnUiThread()) {
                TaskExecutor.getInstance().post(() -> run(task));
            } else {
                TaskExecutor.getInstance().execute(() -> run(task));
            }
        }
    }

    private void run(Task task) {
        boolean setPriority = task instanceof SDKTask && !TaskExecutor.isMainThread();
        int tid = Process.myTid();
        int oldPriority = setPriority ? Process.getThreadPriority(tid) : 0;
        try {
            if (setPriority) {
                Process.setThreadPriority(((SDKTask) task).getThreadPriority());
            }
            LogHelper.d(TAG, "run " + task);
            task.execute();
        } catch (RuntimeException e) {
            LogHelper.e(TAG, task + " failed", e);
        } finally {
            if (setPriority) {
                Process.setThreadPriority(oldPriority);
            }
            List<Task> ready;
            synchronized (this) {
                running.remove(task);
                finished.add(task);
                ready = takeReady();
            }
            dispatch(ready);
        }
    }

    /**
     * Tasks to start together. Each dependOn/dependOnAll applies to the task added last.
     */
    public static class TaskQueue {
        private final TaskManager manager;
        private final Map<Task, Set<Task>> tasks = new LinkedHashMap<>();
        private Task last;
        private String name = "TaskQueue";

        TaskQueue(TaskManager manager) {
            this.manager = manager;
        }

        public TaskQueue add(Task task) {
            if (!tasks.containsKey(task)) {
                tasks.put(task, new HashSet<Task>());
            }
            last = task;
            return this;
        }

        public TaskQueue dependOn(Task task) {
            if (last == null) {
                throw new IllegalStateException("dependOn before add");
            }
            tasks.get(last).add(task);
            return this;
        }

        public TaskQueue dependOnAll(Task... dependencies) {
            if (last == null) {
                throw new IllegalStateException("dependOnAll before add");
            }
            tasks.get(last).addAll(Arrays.asList(dependencies));
            return this;
        }

        /** Names this queue in the log; several queues may share a name. */
        public TaskQueue setName(String name) {
            this.name = name;
            return this;
        }

        /** The task last queued under this name anywhere, or null. */
        public Task getTask(String name) {
            Task task = manager.findTask(name);
            if (task == null) {
                LogHelper.w(TAG, "no task named " + name);
            }
            return task;
        }

        public void start() {
            manager.submit(name, tasks);
        }
    }
}
