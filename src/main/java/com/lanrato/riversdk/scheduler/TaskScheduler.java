/*
 * Each newTaskChain() call returns whatever queue TaskManager.getInstance().getQueue() gives;
 * whether that queue is shared or new is decided inside TaskManager.
 */
package com.lanrato.riversdk.scheduler;

import com.lanrato.riversdk.taskmanager.TaskManager;

/**
 * Starts chains of tasks through {@link TaskManager}.
 */
public class TaskScheduler {

    private static final TaskScheduler INSTANCE = new TaskScheduler();

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public TaskManager.TaskQueue newTaskChain() {
        return TaskManager.getInstance().getQueue();
    }
}
