/*
 * Mutable settings holder built around a fixed devKey. It carries extra key-value settings, an
 * init delay, a log level (DEBUG by default), an enabled flag (true by default) and an optional
 * ConversionListener.
 */
package com.lanrato.riversdk;

import com.lanrato.riversdk.ad.LogLevel;

import java.util.HashMap;
import java.util.Map;

public class SdkConfig {

    /**
     * Only merged into, never replaced. Later entries overwrite earlier ones with the same key,
     * and getExtraConfig returns this live map, so callers' edits show here.
     */
    private final Map<String, String> extraConfig = new HashMap<>();
    /**
     * Stays 0.0 until setDelayInitTime is called.
     */
    private double delayInitTime;
    private LogLevel logLevel = LogLevel.DEBUG;
    private final String devKey;
    private ConversionListener conversionListener;
    private boolean enabled = true;

    /**
     * SdkConfig constructor.
     *
     * @param devKey for register.
     */
    public SdkConfig(String devKey) {
        this.devKey = devKey;
    }

    public void addExtraConfig(Map<String, String> extraConfig) {
        // A null map is ignored and existing entries are kept.
        if (extraConfig == null) {
            return;
        }
        this.extraConfig.putAll(extraConfig);
    }

    public double getDelayInitTime() {
        return delayInitTime;
    }


    public String getDevKey() {
        return devKey;
    }

    public Map<String, String> getExtraConfig() {
        return extraConfig;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ConversionListener getConversionListener() {
        return conversionListener;
    }

    public void setConversionListener(ConversionListener conversionListener) {
        this.conversionListener = conversionListener;
    }

    public void setLogLevel(LogLevel log) {
        this.logLevel = log;
    }

    public void setDelayInitTime(double delayInitTime) {
        this.delayInitTime = delayInitTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
