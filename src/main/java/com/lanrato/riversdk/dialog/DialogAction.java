/*
 * String constants naming the actions a dialog can take: exit, close, open a browser, or open an
 * in-app web view.
 */
package com.lanrato.riversdk.dialog;

/**
 * 弹窗action取值配置
 */
public class DialogAction {

    public static final String EXIT = "exit";

    public static final String CLOSE = "close";

    public static final String OPEN_BROWSER = "openBrowser";

    public static final String OPEN_WEBVIEW = "openWebview";
}
