/*
 * Checks SharedPrefsHelper's round trip through one preferences file named "settings". A Bundle
 * written with set is read back key by key through the typed getters, and a read whose default has
 * another type than the stored value returns that default. removeKey then makes hasKey false.
 * Under Robolectric the application context and its preferences exist only for this test.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsHelperTest {

    @Test
    public void bundleValuesAreReadBackThroughTheTypedGetters() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putString("FACEBOOK_LOGIN_TYPE", "2");
        bundle.putInt("LAST_X_POSITION", 40);
        bundle.putBoolean("OPEN", true);
        // One set call writes all three Bundle entries, and each keeps its own type for the reads
        // below.
        SharedPrefsHelper.set(context, "settings", bundle);

        assertEquals("2", SharedPrefsHelper.get(context, "settings", "FACEBOOK_LOGIN_TYPE", "1"));
        assertEquals(Integer.valueOf(40), SharedPrefsHelper.get(context, "settings", "LAST_X_POSITION", 0));
        assertTrue(SharedPrefsHelper.getBoolean(context, "settings", "OPEN", false));
        // a key of another type gives the default rather than failing
        assertEquals(Long.valueOf(7L), SharedPrefsHelper.get(context, "settings", "FACEBOOK_LOGIN_TYPE", 7L));
        SharedPrefsHelper.removeKey(context, "settings", "OPEN");
        assertFalse(SharedPrefsHelper.hasKey(context, "settings", "OPEN"));
    }
}
