/*
 * Checks that PingResultParser reads three kinds of ping output with the same NetConfig: a summary
 * where every packet was lost, a busybox summary with round-trip times, and output with no summary
 * at all, for which parse returns null.
 */
package com.lanrato.riversdk.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanrato.riversdk.core.net.model.NetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The ping summaries the latency results are read from: a host that never answered, the busybox
 * form, and output with no summary (ping could not run).
 */
@RunWith(RobolectricTestRunner.class)
public class PingResultParserTest {

    /**
     * One config for all three parses, so only the output text and the IP differ between cases.
     */
    private final NetConfig config = new NetConfig("t", "s", Collections.singletonList("h"), "u", 0.5f, 4, 5L, 60L);

    @Test
    public void lostPacketsAndBusyboxSummariesAreReadAndMissingSummariesRejected() {
        PingResult lost = PingResultParser.INSTANCE.parse(
                "PING 10.0.0.9 (10.0.0.9) 56(84) bytes of data.\n\n--- 10.0.0.9 ping statistics ---\n"
                        + "4 packets transmitted, 0 received, +4 errors, 100% packet loss, time 3004ms\n",
                config, "h", "10.0.0.9");
        // With 0 received, loss reads 100% and responseNum 0, and avg is 0 because there is no
        // round-trip line to read it from.
        assertEquals("100%", lost.getPingInfo().getLoss());
        assertEquals(0, lost.getPingInfo().getResponseNum());
        assertEquals("0", lost.getPingInfo().getAvg());
        assertEquals("500ms", lost.getPingInfo().getInterval());

        PingResult busybox = PingResultParser.INSTANCE.parse(
                "--- 127.0.0.1 ping statistics ---\n4 packets transmitted, 4 packets received, 0% packet loss\n"
                        + "round-trip min/avg/max = 0.049/0.064/0.081 ms\n",
                config, "h", "127.0.0.1");
        // The busybox line has only min/avg/max, so max is 0.081 and stddev comes back as 0.
        assertEquals(4, busybox.getPingInfo().getResponseNum());
        assertEquals("0.081", busybox.getPingInfo().getMax());
        assertEquals("0", busybox.getPingInfo().getStddev());

        // An error line with no statistics section gives null.
        assertNull(PingResultParser.INSTANCE.parse("ping: h: unknown host", config, "h", ""));
    }
}
