/*
 * Holds the dialog's parts, and each setter returns this so a dialog can be assembled in one
 * chained expression. Any part may stay null: CustomDialog hides the title when its text is empty
 * and shows no message text when the content is null.
 */
package com.lanrato.riversdk.core.customdialog.model;

/** A server-configured (or SDK-built) native dialog: title, message and up to two buttons. */
public class DialogParams {
    private TitleParams titleParams;
    private ContentParams contentParams;
    /**
     * Confirm and cancel buttons are independent; a null one, or one with empty text, is hidden in
     * CustomDialog.
     */
    private BtnParams confirmBtnParams;
    private BtnParams cancelBtnParams;

    public TitleParams getTitleParams() { return titleParams; }

    public DialogParams setTitleParams(TitleParams titleParams) {
        this.titleParams = titleParams;
        return this;
    }

    public ContentParams getContentParams() { return contentParams; }

    public DialogParams setContentParams(ContentParams contentParams) {
        this.contentParams = contentParams;
        return this;
    }

    public BtnParams getConfirmBtnParams() { return confirmBtnParams; }

    public DialogParams setConfirmBtnParams(BtnParams confirmBtnParams) {
        this.confirmBtnParams = confirmBtnParams;
        return this;
    }

    public BtnParams getCancelBtnParams() { return cancelBtnParams; }

    public DialogParams setCancelBtnParams(BtnParams cancelBtnParams) {
        this.cancelBtnParams = cancelBtnParams;
        return this;
    }
}
