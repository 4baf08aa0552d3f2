/*
 * Supplies an integer that identifies the SDK type in use.
 */
package com.quanoria.sdk.basics.common;

/**
 * SDK 配置
 */
public interface ISDKConfig {
    int getSDKType();
}
