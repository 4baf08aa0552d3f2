package com.lanrato.riversdk.core.customdialog.model;

/**
 * What the server's sdkDialog/getInfo answers: a native dialog (dialogParams) or a web page
 * (webviewParams), shown showDelay milliseconds later.
 */
public class CustomConfig {
    private DialogParams dialogParams;
    private WebviewParams webviewParams;
    private long showDelay;

    public DialogParams getDialogParams() { return dialogParams; }

    public WebviewParams getWebviewParams() { return webviewParams; }

    public long getShowDelay() { return showDelay; }
}
