package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.auth.AuthListener;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;

/**
 * A platform's sign-in component. authType 0 signs in, 1 signs out; each answers through the
 * listener. ActionManager finds the handler of a platform and calls it.
 */
public abstract class AuthHandler implements ComponentHandler {

    /** Prepares the platform's sign-in with its config; answers 1 when ready. */
    public abstract void initAuth(Context context, PlatformInfo.PlatformConfig config, AuthListener<Integer> listener);

    public abstract void auth(Activity activity, PlatformInfo.PlatformConfig config, int authType, AuthListener<Bundle> listener);

    public abstract void authWithExtra(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle extra,
                                       AuthListener<Bundle> listener);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
