package com.lanrato.riversdk.ad;

/**
 * How much a tracking channel logs; SdkConfig starts at DEBUG.
 */
public enum LogLevel {
    DEBUG
}
