/*
 * Builds a blocking native dialog from server or SDK parameters as soon as it is constructed. Null
 * parameters are replaced by an empty DialogParams. The back key and outside touches cannot close
 * it, so the player must tap a button. Each button that has text gets a listener that calls
 * onButton, which always dismisses first and then acts on the button's action string. Links are
 * opened only through an OpenLinkAction supplied with setOpenLinkAction, and show refuses to
 * display once the activity check fails.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.TimeUtils2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * A native dialog built from {@link DialogParams}: title, message, a confirm and a cancel button.
 * A button's action decides a tap: "close" (or none) closes the dialog, "exit" closes it and quits
 * the game, "openBrowser" and "openWebview" close it and open the button's link through the
 * open-link action, in the browser or in the SDK's web page.
 */
public class CustomDialog extends BaseDialog {

    private static final String TAG = "CustomDialog";
    /**
     * These strings are matched exactly, case included, in onButton; any other value falls to the
     * default branch and only closes the dialog.
     */
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_EXIT = "exit";
    public static final String ACTION_OPEN_BROWSER = "openBrowser";
    public static final String ACTION_OPEN_WEBVIEW = "openWebview";

    /** Opens a link from a dialog button; useBrowser chooses the browser over the SDK web page. */
    public interface OpenLinkAction {
        void openLink(Activity activity, String url, boolean useBrowser);
    }

    private final Activity activity;
    private final DialogParams params;
    /**
     * Read when a button is tapped, so it can be set after construction; while it is null, link
     * buttons just close the dialog.
     */
    private OpenLinkAction openLinkAction;

    public CustomDialog(Activity activity, DialogParams params) {
        super(activity, ResourceUtils.getStyleId(activity, "g1_common_dialog_style"));
        this.activity = activity;
        this.params = params == null ? new DialogParams() : params;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setTag(TAG);
        initView();
    }

    public CustomDialog setOpenLinkAction(OpenLinkAction action) {
        this.openLinkAction = action;
        return this;
    }

    private void initView() {
        View view = View.inflate(activity, ResourceUtils.getLayoutId(activity, "g1_sdk_dialog_common_layout"), null);
        setContentView(view);
        TextView title = view.findViewById(ResourceUtils.getResourceId(activity, "tv_sdk_dialog_title"));
        TextView content = view.findViewById(ResourceUtils.getResourceId(activity, "tv_sdk_dialog_content"));
        Button confirm = view.findViewById(ResourceUtils.getResourceId(activity, "btn_dialog_confirm"));
        Button cancel = view.findViewById(ResourceUtils.getResourceId(activity, "btn_dialog_cancel"));

        String titleText = params.getTitleParams() == null ? null : params.getTitleParams().getText();
        title.setText(titleText);
        // The title row is removed when its text is null or empty; the message view stays visible
        // either way.
        title.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        content.setText(params.getContentParams() == null ? null : params.getContentParams().getText());
        bindButton(confirm, params.getConfirmBtnParams());
        bindButton(cancel, params.getCancelBtnParams());
    }

    private void bindButton(Button button, final BtnParams btn) {
        // A button with no params or empty text is hidden and gets no click listener.
        if (btn == null || TextUtils.isEmpty(btn.getText())) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(btn.getText());
        button.setOnClickListener(v -> onButton(btn));
    }

    private void onButton(BtnParams btn) {
        // A missing action counts as close.
        String action = btn.getAction() == null ? ACTION_CLOSE : btn.getAction();
        LogHelper.i(TAG, "button action=" + action + " link=" + btn.getLink());
        // Dismissing before acting means the dialog is gone before the activity finishes or the
        // link opens.
        dismiss();
        switch (action) {
            case ACTION_EXIT:
                // The activity is finished only if it still passes the check, but the delayed app
                // exit is requested in either case.
                if (TimeUtils2.isActivityValid(activity)) {
                    activity.finish();
                }
                TimeUtils2.exitAppDelayed();
                break;
            case ACTION_OPEN_BROWSER:
            case ACTION_OPEN_WEBVIEW:
                if (openLinkAction != null && !TextUtils.isEmpty(btn.getLink())) {
                    // The last argument is true only for openBrowser; for example, openWebview
                    // with a link passes false and opens the SDK page. An empty link opens
                    // nothing, yet the dialog is already closed.
                    openLinkAction.openLink(activity, btn.getLink(), ACTION_OPEN_BROWSER.equals(action));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        // When the activity check fails, nothing is shown and only a warning is logged.
        if (!TimeUtils2.isActivityValid(activity)) {
            LogHelper.w(TAG, "activity gone, dialog not shown");
            return;
        }
        super.show();
    }
}
