/*
 * Plain JUnit without Robolectric: name lookups answer on the app event queue from another thread,
 * so the test polls for the result.
 */
package com.gardetec.otw.cn;

import static org.junit.Assert.assertEquals;

import com.lorrelio.android.network.Network;
import com.talrotra.IONParams;

import java.util.List;

import org.junit.Test;

public class NetworkTest {

    /**
     * Polls up to 300 times, 100 ms apart, about 30 s in all. It returns the first event of the
     * first non-empty drain and drops any others in it.
     */
    private static IONParams dnsEvent() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            List<IONParams> events = Events.drain();
            if (!events.isEmpty()) {
                return events.get(0);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no DNS event");
    }

    @Test
    public void lookupQueuesTheAddressesOrMinusOne() throws Exception {
        Events.drain();
        Network.get_ip_by_name("localhost");
        IONParams found = dnsEvent();
        assertEquals(16, found.getInt(0));
        assertEquals("localhost", found.getString(1));
        assertEquals(0x7f000001, found.getInt(3));

        Network.get_ip_by_name("no-such-host.invalid");
        IONParams missing = dnsEvent();
        assertEquals("no-such-host.invalid", missing.getString(1));
        assertEquals(-1, missing.getInt(2));
    }
}
