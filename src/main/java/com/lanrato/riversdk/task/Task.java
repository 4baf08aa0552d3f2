package com.lanrato.riversdk.task;

/**
 * A named unit of work for {@link com.lanrato.riversdk.taskmanager.TaskManager}. It runs once,
 * after the tasks it depends on, on the main thread or a worker as runOnUiThread says. Among the
 * tasks that become ready together, a higher priority starts first.
 */
public abstract class Task {

    private final String name;
    private final int priority;
    private final boolean runOnUiThread;

    public Task(String name, int priority, boolean runOnUiThread) {
        this.name = name;
        this.priority = priority;
        this.runOnUiThread = runOnUiThread;
    }

    public abstract void execute();

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRunOnUiThread() {
        return runOnUiThread;
    }

    @Override
    public String toString() {
        return "Task{" + name + ", priority=" + priority + ", ui=" + runOnUiThread + '}';
    }
}
