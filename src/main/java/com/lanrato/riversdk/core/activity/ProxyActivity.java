/*
 * Opens an invisible activity whose behaviour comes from a presenter class chosen by name at
 * launch. startActivity writes the class name and its bundle into intent extras, and onCreate
 * reads them back to build the presenter by reflection. If no presenter can be built, the activity
 * finishes at once. Otherwise the presenter field is kept and later new intents and the back key
 * are forwarded to it, so a presenter only ever sees events after its own onCreate.
 */
package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Constructor;

/**
 * An invisible activity that a presenter drives: the presenter class named at start (made with
 * its (Bundle) constructor, private ones too) gets onCreate, the intents that come back to it
 * (a web login returning through the riversdkproxy:// deep link) and the back key.
 */
public class ProxyActivity extends Activity {

    private static final String TAG = "ProxyActivity";
    /**
     * Extra keys written by startActivity and read by createPresenter; both sides must use the
     * same keys.
     */
    private static final String KEY_PRESENTER = "KEY_PROXY_PRESENTER";
    private static final String KEY_PRESENTER_BUNDLE = "KEY_PROXY_PRESENTER_BUNDLE";

    private Presenter presenter;

    public static void startActivity(Activity activity, String presenterClass, Bundle bundle) {
        Intent intent = new Intent(activity, ProxyActivity.class);
        intent.putExtra(KEY_PRESENTER, presenterClass);
        // A null bundle becomes an empty one, so the presenter constructor never gets null from
        // this path.
        intent.putExtra(KEY_PRESENTER_BUNDLE, bundle == null ? new Bundle() : bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter(getIntent());
        // Null when the class-name extra is missing or the class cannot be made; finishing keeps
        // an empty invisible activity from staying on screen.
        if (presenter == null) {
            finish();
            return;
        }
        presenter.onCreate(this);
    }

    private static Presenter createPresenter(Intent intent) {
        String className = intent.getStringExtra(KEY_PRESENTER);
        Bundle bundle = intent.getBundleExtra(KEY_PRESENTER_BUNDLE);
        if (className == null) {
            LogHelper.e(TAG, "no presenter");
            return null;
        }
        try {
            // The class is loaded without running its static initializers yet; asSubclass throws
            // ClassCastException for a class that is not a Presenter, which the catch below turns
            // into null.
            Class<? extends Presenter> presenterClass = Class.forName(className, false,
                    ProxyActivity.class.getClassLoader()).asSubclass(Presenter.class);
            // Only a constructor taking exactly one Bundle is accepted; a class with just a
            // no-argument constructor ends in NoSuchMethodException and no presenter.
            Constructor<?> constructor = presenterClass.getDeclaredConstructor(Bundle.class);
            constructor.setAccessible(true);
            return (Presenter) constructor.newInstance(bundle == null ? new Bundle() : bundle);
        } catch (ReflectiveOperationException | ClassCastException e) {
            LogHelper.e(TAG, "cannot make presenter " + className + ": " + e);
            return null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one, not the
        // launching intent.
        setIntent(intent);
        if (presenter != null) {
            presenter.onNewIntent(this, intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.onBackPressed(this);
        }
        // The presenter hears the back key before the default handling, which normally finishes
        // the activity.
        super.onBackPressed();
    }

    /** What the proxy activity does; subclasses take a Bundle in their constructor. */
    public static class Presenter {
        protected final Bundle bundle;

        public Presenter(Bundle bundle) {
            this.bundle = bundle;
        }

        public void onCreate(Activity activity) {
        }

        public void onNewIntent(Activity activity, Intent intent) {
        }

        public void onBackPressed(Activity activity) {
        }
    }
}
