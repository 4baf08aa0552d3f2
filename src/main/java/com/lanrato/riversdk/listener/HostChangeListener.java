package com.lanrato.riversdk.listener;

/** Told when the API host in use changes. */
public interface HostChangeListener {

    void onHostChanged(String host);
}
