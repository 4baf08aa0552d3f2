package com.lanrato.riversdk.core.customdialog.model;

/**
 * A button of a server-configured dialog: its text, and what a tap does (action: "close",
 * "exit", "openBrowser" or "openWebview", the last two opening link).
 */
public class BtnParams {
    private String text;
    private String link;
    private String action;

    public String getText() { return text; }

    public BtnParams setText(String text) {
        this.text = text;
        return this;
    }

    public String getLink() { return link; }

    public BtnParams setLink(String link) {
        this.link = link;
        return this;
    }

    public String getAction() { return action; }

    public BtnParams setAction(String action) {
        this.action = action;
        return this;
    }
}
