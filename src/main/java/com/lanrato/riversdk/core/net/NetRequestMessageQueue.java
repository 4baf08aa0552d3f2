package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.request.NetRequestMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue of request messages ordered by {@link NetRequestMessage#getPriority()}: the highest
 * priority comes out first, and messages of equal priority come out in the order they were added.
 * Safe to use from several threads.
 */
public class NetRequestMessageQueue {

    private final List<NetRequestMessage> messages = new ArrayList<>();

    public synchronized void add(NetRequestMessage message) {
        if (message == null) {
            return;
        }
        int index = messages.size();
        // Behind every message of the same or a higher priority.
        while (index > 0 && messages.get(index - 1).getPriority() < message.getPriority()) {
            index--;
        }
        messages.add(index, message);
    }

    public synchronized Object poll() {
        return messages.isEmpty() ? null : messages.remove(0);
    }

    public synchronized boolean isEmpty() {
        return messages.isEmpty();
    }

    public synchronized boolean contains(NetRequestMessage message) {
        return messages.contains(message);
    }
}
