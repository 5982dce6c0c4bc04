package com.gardetec.otw.cn;

import com.talrotra.IONAppContext;
import com.talrotra.IONParams;

import java.util.ArrayList;
import java.util.List;

/** Reads what the app queued for the engine. */
public class Events {
    /** Takes every pending event off the app's queue, in the order the engine would get them. */
    public static List<IONParams> drain() {
        List<IONParams> events = new ArrayList<>();
        for (IONParams event; (event = IONAppContext.getAppEventQueue().popEvent()) != null; ) {
            events.add(event);
        }
        return events;
    }

    /** The first n int slots of an event. */
    public static int[] ints(IONParams event, int n) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = event.getInt(i);
        }
        return values;
    }
}
