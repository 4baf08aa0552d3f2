package com.lanrato.riversdk.core.customdialog.model;

/** The message of a server-configured dialog. */
public class ContentParams {
    private String text;

    public String getText() { return text; }

    public ContentParams setText(String text) {
        this.text = text;
        return this;
    }
}
