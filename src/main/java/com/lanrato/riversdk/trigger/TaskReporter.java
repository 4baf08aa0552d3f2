package com.lanrato.riversdk.trigger;

import com.lanrato.riversdk.core.tca.model.Trigger;

/**
 * Told when an event has been dealt with: at once when no task came of it, or per trigger once
 * its task ran or was dropped.
 */
public interface TaskReporter {

    void report(String eventType, String eventName, String eventValue);

    void report(Trigger trigger);
}
