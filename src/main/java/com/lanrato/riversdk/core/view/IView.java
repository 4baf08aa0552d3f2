package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A screen shown inside an SDK activity (SDKLoginActivity): a view group that gets the hosting
 * activity's lifecycle and results, and handles the clicks of its views.
 */
public class IView extends FrameLayout implements View.OnClickListener {

    protected final Activity mActivity;

    public IView(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** Whether the screen handled the back key itself. */
    public boolean onBackPressed(Activity activity) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    /** Shows the field's text as dots, as a password. */
    protected void setEditTextPwdInputType(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
