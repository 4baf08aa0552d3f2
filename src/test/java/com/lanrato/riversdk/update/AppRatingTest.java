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
        assertEquals("appmarket://details?id=com.studio.game", huawei.getDataString());
        assertEquals("com.huawei.appmarket", huawei.getPackage());

        // A name that merely ends in "mi" is not a Xiaomi build.
        AppRatingManager.INSTANCE.requestRate(activity, Platform.GOOGLEPLAY, RateProcess.IN_STORE_RATE_ONLY, "com.studio.origami", event);
        assertEquals("https://play.google.com/store/apps/details?id=com.studio.origami",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
