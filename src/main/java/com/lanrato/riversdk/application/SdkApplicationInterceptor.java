package com.lanrato.riversdk.application;

import android.os.Build;

import com.lanrato.riversdk.core.model.SDKInformation;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the SDK's common headers to every request: a User-Agent naming the SDK version and the
 * device, the device language, and that the SDK reads JSON. Headers a caller set stay.
 */
public class SdkApplicationInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (request.header("User-Agent") == null) {
            builder.header("User-Agent", "RiverSDK/" + SDKInformation.getInstance().getPlatformVersionName()
                    + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
        }
        if (request.header("Accept-Language") == null) {
            builder.header("Accept-Language", Locale.getDefault().toLanguageTag());
        }
        if (request.header("Accept") == null) {
            builder.header("Accept", "application/json");
        }
        return chain.proceed(builder.build());
    }
}
