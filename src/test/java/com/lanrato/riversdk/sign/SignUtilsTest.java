/*
 * Checks the request-signing helpers against fixed values: the digest of a concatenated string,
 * the sorted key=value sign string with its optional suffix and encoding, and decoding of server
 * base64 text, including the exception for text that is not base64.
 */
package com.lanrato.riversdk.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanrato.riversdk.SignUtils2;
import com.lanrato.riversdk.common.encrypt.Base64DecoderException;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class SignUtilsTest {

    @Test
    public void requestSignIsLowerHexMd5OfTheConcatenation() {
        // uid + loginToken + gameCode + timestamp + secret, as the web and login requests build it
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils2.sign("a" + "b" + "c"));
        // Both signing entry points must give the same digest for the same concatenation; the key
        // at the end is the one LocalServer gives the local server.
        assertEquals(SignUtils2.sign("u1tokmus1700mus-local-secret-key"),
                SignUtils.sign("u1" + "tok" + "mus" + "1700" + "mus-local-secret-key"));
    }

    @Test
    public void signStringSortsKeysAndAppendsTheSuffix() {
        Map<String, Object> params = new HashMap<>();
        params.put("b", "x y");
        params.put("a", 1);
        params.put("c", null);
        assertEquals("a=1&b=x y&c=&secret", SignUtils.buildSignString(params, "&secret", false));
        // With a null suffix nothing is appended, and the true flag form-encodes values, so the
        // space becomes a plus.
        assertEquals("a=1&b=x+y&c=", SignUtils.buildSignString(params, null, true));
        Map<String, String> report = new HashMap<>();
        report.put("z", "1");
        report.put("k", "2");
        assertEquals("k=2&z=1&key", SignUtils.mixParams(report, "key"));
    }

    @Test
    public void decodeReadsServerBase64AndRejectsOtherText() throws Exception {
        assertEquals("1", SignUtils.decode("MQ=="));
        try {
            SignUtils.decode("not base64!");
            fail();
        } catch (Base64DecoderException expected) {
            // the update check skips the answer
        }
    }
}
