package com.quanoria.sdk.basics;

/**
 * Each variant carries a fixed int, read with getValue; UNKNOWN is 0.
 */
public enum MaxSDKType {
    UNKNOWN(0),//未知


    MAX_SDK_WY(1),//网游
    MAX_SDK_HW(2),//海外
    MAX_SDK_SY_GN(3),//水印 国内
    MAX_SDK_SY_HW(4);//水印 海外
    private final int value;

    MaxSDKType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
