package com.lanrato.riversdk.videoconfig;

/**
 * How the videos a page uploads are compressed: resolution preset, bit-rate level (or an exact
 * bit rate in Mbps when above 0), the longest duration (minutes) and largest size (MB) accepted,
 * and the colour of the compression progress bar.
 */
public class VideoCompressConfig {
    private final int presetLevel;
    private final int bitRateLevel;
    private final int bitRateInMbps;
    private int maxDuration;
    private int maxSizeMb;
    private String loadingBarColor = "";

    public VideoCompressConfig(int presetLevel, int bitRateLevel, int bitRateInMbps) {
        this.presetLevel = presetLevel;
        this.bitRateLevel = bitRateLevel;
        this.bitRateInMbps = bitRateInMbps;
    }

    public int getPresetLevel() { return presetLevel; }

    public int getBitRateLevel() { return bitRateLevel; }

    public int getBitRateInMbps() { return bitRateInMbps; }

    public int getMaxDuration() { return maxDuration; }

    public void setMaxDuration(int maxDuration) { this.maxDuration = maxDuration; }

    public int getMaxSizeMb() { return maxSizeMb; }

    public void setMaxSizeMb(int maxSizeMb) { this.maxSizeMb = maxSizeMb; }

    public String getLoadingBarColor() { return loadingBarColor; }

    public void setLoadingBarColor(String loadingBarColor) { this.loadingBarColor = loadingBarColor; }
}
