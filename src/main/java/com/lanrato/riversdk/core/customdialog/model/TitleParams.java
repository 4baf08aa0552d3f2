package com.lanrato.riversdk.core.customdialog.model;

/** The title of a server-configured dialog. */
public class TitleParams {
    private String text;

    public String getText() { return text; }

    public TitleParams setText(String text) {
        this.text = text;
        return this;
    }
}
