package com.lanrato.riversdk.callback;

/**
 * The choice made in a permission dialog: cancel, confirm, or never ask again.
 */
public abstract class PermissionDialogListener {

    public abstract void onCancel();

    public abstract void onConfirm();

    public abstract void onNeverShow();
}
