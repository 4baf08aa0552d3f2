/*
 * Two tests of the static proxy. The first drives Robolectric activity lifecycles and checks which
 * activity the proxy reports as current and whether it counts as in the foreground. The second
 * registers a lifecycle callback, dispatches a range of codes and checks which callback methods
 * run, and in what order.
 */
package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RiverSDKApplicationProxyTest {

    @Test
    public void currentActivityFollowsTheLifecycle() {
        RiverSDKApplicationProxy.init(RuntimeEnvironment.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), RiverSDKApplicationProxy.getContext());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), RiverSDKApplicationProxy.getCurrentActivity());
        // setup runs create, start and resume, after which the activity counts as in the
        // foreground; pause alone is enough to clear that.
        assertTrue(RiverSDKApplicationProxy.currentActivityInForeground());

        first.pause();
        assertFalse(RiverSDKApplicationProxy.currentActivityInForeground());

        // A newly resumed activity becomes the current one even while the first activity still
        // exists.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(second.get(), RiverSDKApplicationProxy.getCurrentActivity());
        // The first one going away does not take the second one's place.
        first.stop().destroy();
        assertSame(second.get(), RiverSDKApplicationProxy.getCurrentActivity());

        second.pause().stop().destroy();
        // Once the last activity is destroyed, the proxy reports no current activity rather than
        // keeping a destroyed one.
        assertNull(RiverSDKApplicationProxy.getCurrentActivity());
        assertFalse(RiverSDKApplicationProxy.currentActivityInForeground());
    }

    @Test
    public void lifecycleCodesReachTheirCallbacks() {
        final List<String> calls = new ArrayList<>();
        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(new RiverSDKApplicationProxy.SDKLifecycleCallback() {
            @Override public void onInit() { calls.add("init"); }
            @Override public void onLogin() { calls.add("login"); }
            @Override public void onLogout() { calls.add("logout"); }
            @Override public void onEnterServer() { calls.add("enterServer"); }
            @Override public void onDestroy() { calls.add("destroy"); }
        });
        // Codes 0 through 6 are seven dispatches. Calls are appended in dispatch order, so the
        // expected list shows that these seven codes yield exactly these five calls, in this
        // order.
        for (int code = 0; code <= 6; code++) {
            RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(code);
        }
        assertEquals(List.of("init", "login", "logout", "enterServer", "destroy"), calls);
    }
}
