/*
 * Tests MainActivity as Start launches it: the views it builds and purchase setup, the events that
 * pause and resume queue, the end of the init thread on destroy, the exit dialog on back, and
 * which keys go to the system and which to the engine.
 */
package com.gardetec.otw.cn;

import static com.gardetec.otw.cn.Events.drain;
import static com.gardetec.otw.cn.Events.ints;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.gardetec.purchase.PurchaseHandler;
import com.talrotra.IONEditText;
import com.talrotra.IONParams;
import com.talrotra.IONViewer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startBuildsTheScreenAndInitialisesPurchase() throws Exception {
        MainActivity activity = Start.launch().get();

        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The frame holds the IONEditText at index 0 and the IONViewer at 1.
        assertTrue(frame.getChildAt(0) instanceof IONEditText);
        assertTrue(frame.getChildAt(1) instanceof IONViewer);
        // getLatestDialog would be null if no dialog had been shown, so launch shows one and has
        // closed it by the time it returns.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PurchaseHandler.initialized());
    }

    @Test
    public void pauseAndResumeQueueTheirEventsAndDestroyEndsTheInitThread() throws Exception {
        ActivityController<MainActivity> controller = Start.launch();
        drain();

        // Pause queues an event [7] and resume an event [8], and nothing else is queued.
        controller.pause().resume();

        List<IONParams> events = drain();
        assertEquals(2, events.size());
        assertArrayEquals(new int[] { 7 }, ints(events.get(0), 1));
        assertArrayEquals(new int[] { 8 }, ints(events.get(1), 1));

        // The init handler's looper thread has to stop once the activity is destroyed; it is
        // joined for up to 10 s.
        Thread init = controller.get().minitHandler.getLooper().getThread();
        controller.pause().stop().destroy();
        init.join(10000);
        assertFalse(init.isAlive());
    }

    @Test
    public void backOpensTheExitDialogAndCancelKeepsTheApp() throws Exception {
        MainActivity activity = Start.launch().get();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.message_exit), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.sure), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Cancel dismisses the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void keysGoHomeToTheSystemOrToTheEngine() throws Exception {
        MainActivity activity = Start.launch().get();
        drain();

        // Home starts an ACTION_MAIN intent with CATEGORY_HOME.
        activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // Volume-up down returns false and queues nothing, so the system handles it.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(drain().isEmpty());

        // Key A down queues [3, code, 1] and volume-up's key-up queues [3, code, 0]; the last int
        // is 1 for down and 0 for up. The up event of a key whose down went to the system still
        // reaches the engine.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        List<IONParams> events = drain();
        assertArrayEquals(new int[] { 3, KeyEvent.KEYCODE_A, 1 }, ints(events.get(0), 3));
        assertArrayEquals(new int[] { 3, KeyEvent.KEYCODE_VOLUME_UP, 0 }, ints(events.get(1), 3));
    }
}
