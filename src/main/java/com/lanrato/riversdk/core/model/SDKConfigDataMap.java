package com.lanrato.riversdk.core.model;

/**
 * The map that holds the game's SDK config (SDKInformation.getConfigDataMap).
 */
public class SDKConfigDataMap extends DataMap {
    public SDKConfigDataMap(int capacity) {
        super(capacity);
    }
}
