package com.lanrato.riversdk.resupplycallback;

/**
 * The user's answer to a resupply dialog; onError when the dialog could not be shown.
 */
public abstract class DialogListener {

    public abstract void onConfirm();

    public abstract void onCancel();

    public abstract void onError(Exception e);
}
