/*
 * Builds each web page screen from its intent extras in onCreate. Window options come first (no
 * title, transparency, orientation). Then the content view class is created by reflection and set
 * as the content, then the optional presenter, then contentView.onCreate, and last the URL load. A
 * content view that cannot be built ends the activity at once. Lifecycle callbacks, activity
 * results and the back key are forwarded to the content view. finish adds the configured exit
 * animation.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

/**
 * The screen for every SDK web page. Its starter names in the extras what it shows:
 * CONTENT_VIEW_PATH (an IContentView class built with this activity and the extras), URL (loaded
 * unless URL_PRELOADED says the pooled page already holds it), WEBVIEW_OPTIONS (transparency,
 * exit animation), WEB_VIEW_ORIENTATION (1 portrait, 2 landscape) and
 * ACTIVITY_PRESENTER_CLASS_PATH (an {@link ActivityPresenter} told when the page opens and closes).
 */
public class WebViewActivity extends Activity {

    private static final String TAG = "WebViewActivity";

    /** Told when a web page screen opens and closes. */
    public interface ActivityPresenter {
        void onCreate(Activity activity, DataBundle extras);

        void onDestroy(Activity activity);
    }

    private IContentView contentView;
    private ActivityPresenter presenter;
    private WebviewOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which Android enforces by
        // throwing, so it is the first step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // With no extras an empty bundle is used. CONTENT_VIEW_PATH is then null, Class.forName
        // throws, and the screen finishes in the catch below.
        Bundle extras = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        DataBundle dataBundle = new DataBundle();
        // The same DataBundle instance goes to the content view and to the presenter.
        dataBundle.putBundle(extras);

        WebviewOptions o = extras.getParcelable("WEBVIEW_OPTIONS");
        options = o != null ? o : new WebviewOptions();
        if (options.isTransparent() && getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // 0, the value when the extra is absent, and any value other than 1 or 2 leave the
        // orientation unchanged.
        int orientation = extras.getInt("WEB_VIEW_ORIENTATION", 0);
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        String contentViewPath = extras.getString("CONTENT_VIEW_PATH");
        try {
            // The named class needs a public constructor taking (Activity, DataBundle) and has to
            // be an IContentView. A missing class, a missing constructor or a failed cast all land
            // in the catch.
            contentView = (IContentView) Class.forName(contentViewPath)
                    .getConstructor(Activity.class, DataBundle.class)
                    .newInstance(this, dataBundle);
        } catch (Exception e) {
            LogHelper.e(TAG, "cannot build content view " + contentViewPath, e);
            finish();
            // Returning here leaves contentView null, which is why every forwarding method below
            // checks for null.
            return;
        }
        setContentView(contentView);

        String presenterPath = extras.getString("ACTIVITY_PRESENTER_CLASS_PATH");
        if (presenterPath != null && !presenterPath.isEmpty()) {
            try {
                // The presenter needs a public no-argument constructor. If building it fails, the
                // error is logged and the page still opens without a presenter.
                presenter = (ActivityPresenter) Class.forName(presenterPath).getConstructor().newInstance();
            } catch (Exception e) {
                LogHelper.e(TAG, "cannot build presenter " + presenterPath, e);
            }
        }
        // The presenter hears of the screen before the content view's onCreate and before any URL
        // is loaded.
        if (presenter != null) {
            presenter.onCreate(this, dataBundle);
        }
        contentView.onCreate(this);

        // URL_PRELOADED true means the pooled web view already holds the page, so nothing is
        // loaded. When the extra is absent it reads false and URL is loaded.
        if (!extras.getBoolean("URL_PRELOADED", false)) {
            contentView.loadUrl(extras.getString("URL"));
        }
    }

    public IContentView getContentView() {
        return contentView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (contentView != null) contentView.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentView != null) contentView.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentView != null) contentView.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (contentView != null) contentView.onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contentView != null) contentView.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (contentView != null) {
            // With a content view the activity's own back handling is never called, so leaving the
            // screen on back is up to the content view.
            contentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Enter animation 0 means none. Only a positive exit id is applied; otherwise the default
        // transition stays.
        if (options != null && options.getExitAnimId() > 0) {
            overridePendingTransition(0, options.getExitAnimId());
        }
    }

    @Override
    protected void onDestroy() {
        // The content view is torn down first, then the presenter, both before the activity's own
        // onDestroy.
        if (contentView != null) {
            contentView.onDestroy(this);
        }
        if (presenter != null) {
            presenter.onDestroy(this);
        }
        super.onDestroy();
    }
}
