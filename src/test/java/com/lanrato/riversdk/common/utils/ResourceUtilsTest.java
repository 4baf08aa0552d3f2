/*
 * Checks resource lookup by name. A known string name gives its value or a nonzero id. An unknown
 * name gives an empty string.
 */
package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Test
    public void looksResourcesUpByName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("mus", ResourceUtils.getString(context, "GAMECODE"));
        assertNotEquals(0, ResourceUtils.getStringId(context, "SECRETKEY"));
        // unknown names give nothing rather than another resource
        assertEquals("", ResourceUtils.getString(context, "no_such_string"));
        // GAMECODE exists as a string, so asking for it as a layout checks that the lookup stays
        // within the requested type and answers 0.
        assertEquals(0, ResourceUtils.getLayoutId(context, "GAMECODE"));
    }
}
