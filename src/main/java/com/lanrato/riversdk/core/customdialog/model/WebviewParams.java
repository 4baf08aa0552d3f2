/*
 * Read-only holder with no setters, so its values come only from being filled from server JSON;
 * each field is null when the answer omits it, and flags must be compared with "1".
 */
package com.lanrato.riversdk.core.customdialog.model;

/** A server-configured web page; each flag is the string "1" when on. */
public class WebviewParams {
    private String url;
    private String transparent;
    private String backToFinish;
    private String hideToolbar;
    private String needLogin;
    private String appendParams;

    public String getUrl() { return url; }

    public String getTransparent() { return transparent; }

    public String getBackToFinish() { return backToFinish; }

    public String getHideToolbar() { return hideToolbar; }

    public String getNeedLogin() { return needLogin; }

    public String getAppendParams() { return appendParams; }
}
