/*
 * Shows a login screen built by reflection from the class name in the intent, and passes every
 * lifecycle callback and activity result to it. startActivityForResult packs the class name into
 * the extras. onCreate builds the view through createView and finishes at once when none can be
 * made. Each lifecycle method then hands this activity to the view. The back key goes to the view
 * first, which can consume it; otherwise IS_CLOSE, true when absent, decides whether the screen
 * closes with RESULT_CANCELED.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.view.IView;

import java.lang.reflect.Constructor;

/**
 * Hosts a login screen: the IView class named by the extra IVIEW_CLASS_PATH (made with a
 * (Activity, Bundle) or (Activity) constructor), given the activity's lifecycle and results.
 * With IS_CLOSE false the back key does not close it (an account is required).
 */
public class SDKLoginActivity extends Activity {

    public static final String KEY_IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";
    public static final String KEY_IS_CLOSE = "IS_CLOSE";
    private static final String TAG = "SDKLoginActivity";

    private IView contentView;

    public static void startActivityForResult(Activity activity, String viewClass, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Put after the caller's extras, so a class path already in them is replaced by viewClass.
        intent.putExtra(KEY_IVIEW_CLASS_PATH, viewClass);
        activity.startActivityForResult(intent, requestCode);
    }

    public IView getContentView() {
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras an empty Bundle stands in, so the lookups below read null and the
        // activity finishes instead of throwing.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        contentView = createView(extras.getString(KEY_IVIEW_CLASS_PATH), extras);
        if (contentView == null) {
            LogHelper.e(TAG, "no login view to show: " + extras.getString(KEY_IVIEW_CLASS_PATH));
            finish();
            return;
        }
        setContentView(contentView);
        contentView.onCreate(this);
    }

    private IView createView(String className, Bundle extras) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        try {
            Class<?> type = Class.forName(className);
            try {
                // getConstructor only sees public constructors. The (Activity, Bundle) form is
                // tried first so the view can read the same extras; a class without it falls back
                // to (Activity) alone.
                Constructor<?> withExtras = type.getConstructor(Activity.class, Bundle.class);
                return (IView) withExtras.newInstance(this, extras);
            } catch (NoSuchMethodException e) {
                return (IView) type.getConstructor(Activity.class).newInstance(this);
            }
        } catch (ReflectiveOperationException | ClassCastException e) {
            LogHelper.e(TAG, "cannot make " + className + ": " + e);
            return null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (contentView != null) {
            contentView.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (contentView != null) {
            contentView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentView != null) {
            contentView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        // The teardown callbacks reach the view before super, the reverse of onStart and onResume,
        // so the view runs while the activity is still in its current state.
        if (contentView != null) {
            contentView.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (contentView != null) {
            contentView.onStop(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (contentView != null) {
            contentView.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contentView != null) {
            contentView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A true return means the view handled back itself, so the activity stays.
        if (contentView != null && contentView.onBackPressed(this)) {
            return;
        }
        // When IS_CLOSE is false, back does nothing at all and the user stays on the login screen.
        if (getIntent().getBooleanExtra(KEY_IS_CLOSE, true)) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
