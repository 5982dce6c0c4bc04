/*
 * Checks what the renderer sends to the engine. It wraps the app's event notifier so every event
 * passed on is recorded and still delivered. It then forces the first-frame path and checks that
 * the first frame sends one event carrying the 800x480 surface size plus two more ints. A later
 * frame forwards the queued events.
 */
package com.gardetec.otw.cn;

import static com.gardetec.otw.cn.Events.drain;
import static com.gardetec.otw.cn.Events.ints;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotra.IONAppContext;
import com.talrotra.IONEventNotifierImpl;
import com.talrotra.IONParams;
import com.talrotra.IONRender;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IONRenderTest {

    @Test
    public void firstFrameStartsLaterFramesHandOnTheQueue() throws Exception {
        Start.launch();
        IONRender render = Start.render();
        drain();
        // What the engine gets, recorded on its way through the real notifier.
        final List<IONParams> sent = new ArrayList<>();
        Object notifier = IONAppContext.getEventNotifier();
        // The recorder calls super, so the engine still gets each event; the original notifier is
        // put back in finally so other tests are unaffected.
        ReflectionHelpers.setStaticField(IONAppContext.class, "notifier", new IONEventNotifierImpl() {
            @Override
            public void notifyEvent(IONParams para) {
                sent.add(para);
                super.notifyEvent(para);
            }
        });
        // Forced to true so this frame takes the first-frame path even if an earlier test has
        // already drawn.
        ReflectionHelpers.setStaticField(IONRender.class, "_isFirst", true);
        try {
            render.onSurfaceChanged(Start.GL, 800, 480);
            render.onDrawFrame(Start.GL);
            assertEquals(1, sent.size());
            assertArrayEquals(new int[] { 0, 800, 480, 1136, 640 }, ints(sent.get(0), 5));

            IONParams accel = new IONParams();
            accel.setInt(0, 5);
            accel.setFloat(1, 0.5f);
            accel.setFloat(2, 0f);
            accel.setFloat(3, 9.8f);
            IONAppContext.getAppEventQueue().pushEvent(accel);
            render.onDrawFrame(Start.GL);

            // Four in total: one from the first frame and three from this one, namely the pushed
            // event with its floats intact, an event of type 6 with the surface size, and one of
            // type 2.
            assertEquals(4, sent.size());
            assertEquals(5, sent.get(1).getInt(0));
            assertEquals(9.8f, sent.get(1).getFloat(3), 0f);
            assertArrayEquals(new int[] { 6, 800, 480 }, ints(sent.get(2), 3));
            assertEquals(2, sent.get(3).getInt(0));
            // The frame has taken the pushed event off the app queue.
            assertTrue(drain().isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(IONAppContext.class, "notifier", notifier);
        }
    }
}
