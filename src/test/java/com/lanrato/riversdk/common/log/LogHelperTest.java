/*
 * Saving log mode 1 must turn console logging on and store the mode under "log_mode" in the
 * RIVERSDK_LOG_SP_FILE preferences; saving mode 0 must turn it off again.
 */
package com.lanrato.riversdk.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {

    @Test
    public void theSavedLogModeSwitchesConsoleLogging() {
        Context context = RuntimeEnvironment.getApplication();
        LogHelper.saveLogMode(context, 1);
        assertTrue(LogHelper.logToConsole());
        // Because the default passed to getInt is 0, a missing key would also fail this check.
        assertEquals(1, context.getSharedPreferences("RIVERSDK_LOG_SP_FILE", Context.MODE_PRIVATE)
                .getInt("log_mode", 0));
        LogHelper.saveLogMode(context, 0);
        assertFalse(LogHelper.logToConsole());
    }
}
