package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Base of the objects a page reaches as window.sdkCtrl. Most bridge methods take one JSON string
 * and carry no @JavascriptInterface, so the page calls them through {@link #invoke(String, String)}
 * (sdkCtrl.invoke("initPageInfo", "{...}")), which finds the public method of that name on this
 * object. Answers go back to the page with {@link #invokeJSMethod(String, String)}, which calls the
 * page's global function of the given name with the data as a string.
 */
public class SDKJSMethod {

    private static final String TAG = "SDKJSMethod";
    /** Passed to the result callback of the four-argument invokeJSMethod when no page is left. */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected WeakReference<SDKWebView> mWebViewWF = new WeakReference<>(null);
    private DataBundle extraData;

    public SDKJSMethod() {
    }

    /** The activity showing the page (the web view's context, or the base of its context wrapper). */
    public Activity getActivity() {
        SDKWebView webView = getWebView();
        if (webView == null) {
            return null;
        }
        Context context = webView.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public SDKWebView getWebView() {
        return mWebViewWF == null ? null : mWebViewWF.get();
    }

    public void setWebView(SDKWebView webView) {
        mWebViewWF = new WeakReference<>(webView);
    }

    public DataBundle getExtraData() {
        return extraData;
    }

    public void setExtraData(DataBundle extraData) {
        this.extraData = extraData;
    }

    /**
     * The page's entry: runs the public method named methodName with jsonParams (or with no
     * argument when the method takes none) and returns its result as a string, "" when it
     * returns nothing. An unknown name gives a JSON error answer and runs nothing.
     */
    @JavascriptInterface
    public String invoke(String methodName, String jsonParams) {
        LogHelper.i(TAG, "invoke " + methodName + " params=" + jsonParams);
        Method target = findBridgeMethod(methodName, jsonParams != null);
        if (target == null) {
            target = findBridgeMethod(methodName, jsonParams == null);
        }
        if (target == null) {
            LogHelper.w(TAG, "no bridge method " + methodName + " on " + getClass().getName());
            return errorAnswer(methodName, "no such method");
        }
        try {
            Object result = target.getParameterTypes().length == 1
                    ? target.invoke(this, jsonParams)
                    : target.invoke(this);
            return result == null ? "" : String.valueOf(result);
        } catch (InvocationTargetException e) {
            LogHelper.e(TAG, "bridge method " + methodName + " failed", e.getCause());
            return errorAnswer(methodName, String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            LogHelper.e(TAG, "bridge method " + methodName + " not reachable", e);
            return errorAnswer(methodName, String.valueOf(e));
        }
    }

    /** Public instance methods of the bridge class (not of Object or this base) taking one String, or none. */
    private Method findBridgeMethod(String name, boolean withParam) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Method m : getClass().getMethods()) {
            if (!m.getName().equals(name) || Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Class<?> declaring = m.getDeclaringClass();
            if (declaring == Object.class || declaring == SDKJSMethod.class) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            if (withParam && types.length == 1 && types[0] == String.class) {
                return m;
            }
            if (!withParam && types.length == 0) {
                return m;
            }
        }
        return null;
    }

    private static String errorAnswer(String method, String msg) {
        try {
            return new JSONObject().put("isSuccess", "0").put("method", method).put("msg", msg).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Calls the page's global function named method with data (a JSON string) as its argument. */
    public void invokeJSMethod(String method, String data) {
        invokeJSMethod(method, data, null, null);
    }

    /**
     * As {@link #invokeJSMethod(String, String)}; callback gets the page function's return value,
     * or marker when the web view is gone.
     */
    public void invokeJSMethod(final String method, final String data, final String marker,
                               final Function1<String, Unit> callback) {
        if (method == null || method.isEmpty()) {
            LogHelper.w(TAG, "invokeJSMethod without a method name, data=" + data);
            return;
        }
        final String script = "javascript:" + method + "(" + JSONObject.quote(data == null ? "" : data) + ")";
        MAIN.post(() -> {
            SDKWebView webView = getWebView();
            if (webView == null) {
                LogHelper.w(TAG, "invokeJSMethod " + method + ": web view is gone");
                if (callback != null) {
                    callback.invoke(marker);
                }
                return;
            }
            LogHelper.d(TAG, "invokeJSMethod " + script);
            webView.evaluateJavascript(script, value -> {
                if (callback != null) {
                    callback.invoke(value);
                }
            });
        });
    }
}
