package com.lanrato.riversdk.core.base;

/**
 * Marks the SDK's data beans (settings, popup and score configs) that are filled from server JSON.
 */
public interface BaseEntityInterface {
}
