package com.lanrato.riversdk.task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The trigger task queue's list of tasks, kept in order of trigger weight (lowest first; equal
 * weights keep their arrival order). A task equal to one already queued is not added twice.
 */
public class TaskQueue implements Iterable<TcaTask> {

    private final List<TcaTask> tasks = new ArrayList<>();

    public boolean add(TcaTask task) {
        if (task == null || tasks.contains(task)) {
            return false;
        }
        int weight = task.trigger().getWeight();
        int at = tasks.size();
        while (at > 0 && tasks.get(at - 1).trigger().getWeight() > weight) {
            at--;
        }
        tasks.add(at, task);
        return true;
    }

    /** Adds each task; returns those that were already queued. */
    public List<TcaTask> addAll(List<? extends TcaTask> list) {
        List<TcaTask> rejected = new ArrayList<>();
        if (list != null) {
            for (TcaTask task : list) {
                if (!add(task)) {
                    rejected.add(task);
                }
            }
        }
        return rejected;
    }

    /** The task of lowest weight, removed; null when empty. */
    public TcaTask poll() {
        return tasks.isEmpty() ? null : tasks.remove(0);
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    public boolean contains(TcaTask task) {
        return tasks.contains(task);
    }

    public boolean remove(TcaTask task) {
        return tasks.remove(task);
    }

    public void clear() {
        tasks.clear();
    }

    /** True while a queued task other than this one has a lower weight (it must run first). */
    public boolean isBlocked(TcaTask task) {
        int weight = task.trigger().getWeight();
        for (TcaTask other : tasks) {
            if (!other.equals(task) && other.trigger().getWeight() < weight) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<TcaTask> iterator() {
        return new ArrayList<>(tasks).iterator();
    }
}
