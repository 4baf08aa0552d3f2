/*
 * Checks which store page a rating request opens for a given platform and package name, by reading
 * the intent each request starts on a Robolectric activity. Each getNextStartedActivity call takes
 * the next started intent, so each check reads the intent of the request just before it. One
 * platform's page opens through its store app's package, the other's through a web link.
 */
package com.lanrato.riversdk.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.score.rate.RateProcessor.RateProcess;
import com.lanrato.riversdk.event.EventData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rating requests: which store page opens. */
@RunWith(RobolectricTestRunner.class)
public class AppRatingTest {

    @Test
    public void ratingOpensTheStoreOfThePublishPlatform() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventData event = new EventData("level_up", "12", "501", null);

        AppRatingManager.INSTANCE.requestRate(activity, Platform.HUAWEI, RateProcess.APP_RATE_WITH_STORE_RATE, "com.studio.game", event);
        Intent huawei = shadowOf(activity).getNextStartedActivity();
        // The page is addressed by the package name passed in, not by the test app's own package.
        assertEquals("appmarket://details?id=com.studio.game", huawei.getDataString());
        assertEquals("com.huawei.appmarket", huawei.getPackage());

        AppRatingManager.INSTANCE.requestRate(activity, Platform.GOOGLEPLAY, RateProcess.IN_STORE_RATE_ONLY, "com.studio.game", event);
        // This page is a web link, and only its data is checked here.
        assertEquals("https://play.google.com/store/apps/details?id=com.studio.game",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // A package name ending in "mi" opens Xiaomi's store, whatever the publish platform.
        AppRatingManager.INSTANCE.requestRate(activity, Platform.GOOGLEPLAY, RateProcess.IN_STORE_RATE_ONLY, "com.studio.game.mi", event);
        Intent xiaomi = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.studio.game.mi", xiaomi.getDataString());
        assertEquals("com.xiaomi.mipicks", xiaomi.getPackage());
    }
}
