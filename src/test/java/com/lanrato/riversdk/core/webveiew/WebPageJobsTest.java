/*
 * Opens WebViewActivity under Robolectric with the intent extras its starters use: the injected JS
 * object name, the presenter and content view class names, the URL and the options. A WEBVIEW
 * ShowViewCallback registered before each test records show and dismiss events. One test checks
 * the page load, the hidden toolbar, closing on back, the event order and the web view's return to
 * the pool. The other calls the JS bridge by method name and decodes the answer the page receives.
 */
package com.lanrato.riversdk.core.webveiew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The SDK web page screen opened the way its starters open it. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    private Application app;
    /**
     * Being an instance field, the list starts empty for each test; the callback registered in
     * setUp appends to it.
     */
    private final List<String> viewEvents = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RiverSDKApplicationProxy.init(app);
        // Registering in setUp replaces any WEBVIEW callback left by an earlier test, because the
        // instance holds one callback per type.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                viewEvents.add("show");
            }

            @Override
            public void onViewDismiss() {
                viewEvents.add("dismiss");
            }
        });
    }

    /**
     * The presenter and content view classes are passed as full class-name strings under their
     * extra keys.
     */
    private Intent pageIntent(String url, WebviewOptions options) {
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter");
        intent.putExtra("CONTENT_VIEW_PATH", "com.lanrato.riversdk.global.webview.view.GlobalWebContentView");
        intent.putExtra("URL", url);
        intent.putExtra("WEBVIEW_OPTIONS", options);
        return intent;
    }

    @Test
    public void linkOpensInWebPageAsOptionsSayAndGameHearsShowAndClose() {
        WebviewOptions options = new WebviewOptions();
        options.setHideToolbar(true);
        ActivityController<WebViewActivity> controller =
                Robolectric.buildActivity(WebViewActivity.class, pageIntent("https://game.example/news?id=7", options)).setup();
        WebViewActivity activity = controller.get();
        // Idling runs the work posted during setup, so the page load has happened before the URL
        // check.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getContentView() instanceof GlobalWebContentView);
        SDKWebView webView = activity.getContentView().getSdkWebView();
        assertEquals("https://game.example/news?id=7", shadowOf(webView).getLastLoadedUrl());
        // The toolbar is found by its tag; setHideToolbar(true) should leave it GONE.
        View toolbar = activity.getContentView().findViewWithTag(SDKWebView.NAVIGATION_CONTAINER_TAG);
        assertEquals(View.GONE, toolbar.getVisibility());

        // Back: the page has no dialog of its own to close and no history, so the screen closes.
        activity.onBackPressed();
        // Advances the looper by 400 ms so that delayed closing work runs before the rest of the
        // lifecycle is driven.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        controller.pause().stop().destroy();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("show", "dismiss"), viewEvents);
        // The page's web view went back to the pool and serves the next page.
        assertSame(webView, WebViewPool.Companion.getInstance().obtain(app));
    }

    @Test
    public void pageCallsBridgeMethodByNameAndGetsItsAnswer() throws Exception {
        Intent intent = pageIntent("https://game.example/center", new WebviewOptions());
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.global.webview.model.GlobalJSMethod");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        SDKWebView webView = activity.getContentView().getSdkWebView();
        // The bridge is the object registered under the name given as INJECT_OBJECT_NAME.
        SDKJSMethod bridge = (SDKJSMethod) shadowOf(webView).getJavascriptInterface("sdkCtrl");

        // initPageInfo carries no @JavascriptInterface: the page reaches it through invoke.
        assertEquals("", bridge.invoke("initPageInfo", "{\"callback\":\"onPageInfo\"}"));
        // invoke answers "" here, so the real answer is whatever script this idle lets the bridge
        // evaluate.
        ShadowLooper.idleMainLooper();
        // The answer comes as a javascript: URL calling the named callback with a single JSON
        // string literal.
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:onPageInfo(\""));
        // Strips the "javascript:onPageInfo(" prefix and the closing ')', then wraps the quoted
        // string in brackets so that JSONArray unescapes it, and parses the result as the answer
        // object. For example, a script passing the string literal "{\"isSuccess\":\"1\"}" yields
        // {"isSuccess":"1"}.
        JSONObject answer = new JSONObject(new JSONArray("[" + script.substring("javascript:onPageInfo(".length(), script.length() - 1) + "]").getString(0));
        assertEquals("1", answer.getString("isSuccess"));
        // supportList is expected to name initPageInfo among the methods the page can call.
        assertTrue(answer.getJSONObject("data").getJSONArray("supportList").toString().contains("\"initPageInfo\""));

        // An unknown name runs nothing and answers an error.
        assertTrue(bridge.invoke("noSuchMethod", "{}").contains("\"isSuccess\":\"0\""));
    }
}
