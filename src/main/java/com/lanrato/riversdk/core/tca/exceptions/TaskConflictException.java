package com.lanrato.riversdk.core.tca.exceptions;

/**
 * Given to an action whose task was dropped because another task of the same event conflicts
 * with it (a popup dropped for a rating request).
 */
public class TaskConflictException extends Exception {

    public TaskConflictException() {
        super("task dropped: it conflicts with another task of the same event");
    }
}
