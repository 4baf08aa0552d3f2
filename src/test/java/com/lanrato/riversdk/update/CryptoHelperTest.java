/*
 * Round-trips a password through CryptoHelper after init with the application, and checks that a
 * stored value with one character changed decrypts to an empty string.
 */
package com.lanrato.riversdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest {

    @Test
    public void storedPasswordsComeBackOnlyUnchanged() {
        CryptoHelper helper = CryptoHelper.getInstance();
        helper.init(RuntimeEnvironment.getApplication());
        String stored = helper.encrypt("p@ss word");
        assertNotEquals("p@ss word", stored);
        assertEquals("p@ss word", helper.decrypt(stored));
        // a changed byte fails the GCM check instead of giving other text
        char[] chars = stored.toCharArray();
        // Swapping in 'B' when the character is already 'A' makes sure the text really changes.
        chars[chars.length / 2] = chars[chars.length / 2] == 'A' ? 'B' : 'A';
        assertEquals("", helper.decrypt(new String(chars)));
    }
}
