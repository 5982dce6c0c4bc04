/*
 * Tests purchases through PurchaseHandler's static calls and through a PurchaseService of its own.
 * The app is launched fresh before each test. Listener calls are posted, so each step idles the
 * main looper before it checks status, results or logs.
 */
package com.gardetec.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gardetec.otw.cn.MainActivity;
import com.gardetec.otw.cn.Start;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHandlerTest {
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // Start.launch releases earlier purchase state, so each test begins with a new,
        // initialized handler.
        activity = Start.launch().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int status() {
        return PurchaseHandler.get_instance().get_status();
    }

    @Test
    public void productRequestsAreOneAtATimeAndComeBackToIdle() {
        assertTrue(PurchaseHandler.initialized());
        assertEquals(0, PurchaseHandler.request_product("gem"));
        assertEquals(PurchaseHandler.STATUS_PRODUCT_REQUESTING, status());
        // While a product request waits for its posted callback, status stays PRODUCT_REQUESTING
        // and another request gets -2; idling the looper brings it back to IDLE.
        assertEquals(-2, PurchaseHandler.request_inventory());
        idle();
        assertEquals(PurchaseHandler.STATUS_IDLE, status());

        assertEquals(0, PurchaseHandler.request_product(Arrays.asList("gem", "coin")));
        idle();
        assertEquals(0, PurchaseHandler.request_product(new String[] { "gem", "coin" }));
        idle();
        assertEquals(PurchaseHandler.STATUS_IDLE, status());
        // An empty product array is refused with -1.
        assertEquals(-1, PurchaseHandler.request_product(new String[0]));
    }

    @Test
    public void resultsCarryWhatTheStoreAnswered() {
        // Slot 0 holds the last IabResult and slot 1 the last payload a listener received.
        final Object[] last = new Object[2];
        class Recorder implements PurchaseService.QueryProductFinishedListener,
                PurchaseService.QueryConsumeFinishedListener, PurchaseService.QueryInventoryFinishedListener {
            public void onQueryProductFinished(IabResult result, Products products) {
                last[0] = result;
                last[1] = products;
            }
            public void onQueryConsumeFinished(IabResult result, String productid, String orderid, String signature) {
                last[0] = result;
                last[1] = orderid;
            }
            public void onQueryInventoryFinished(IabResult result, Inventory products) {
                last[0] = result;
                last[1] = products;
            }
        }
        Recorder recorder = new Recorder();
        PurchaseService service = new PurchaseService(activity);
        service.initialize(result -> last[0] = result);
        idle();
        assertEquals(0, ((IabResult) last[0]).getResponse());

        assertEquals(0, service.request_product(Arrays.asList("gem", "coin"), recorder));
        // Still null because the listener is posted, not called inside request_product.
        assertEquals(null, last[1]);
        idle();
        // The details come back keyed in the order the ids were asked for.
        assertEquals(Arrays.asList("gem", "coin"), List.copyOf(((Products) last[1]).details.keySet()));

        service.request_inventory(recorder);
        idle();
        assertTrue(((Inventory) last[1]).purchases.isEmpty());

        service.request_consume("gem", "order-1", "signature", recorder);
        idle();
        assertEquals("order-1", last[1]);
        // Consuming an order the store does not hold gives a non-zero response, yet the listener
        // still gets the order id.
        assertNotEquals(0, ((IabResult) last[0]).getResponse());
    }

    @Test
    public void canceledPaymentComesBackThroughTheActivity() {
        // With no payment pending, request code 100066 is not claimed.
        assertFalse(PurchaseHandler.handleActivityResult(100066, Activity.RESULT_CANCELED, null));
        assertEquals(0, PurchaseHandler.request_payment("gem", "payload"));
        IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
        // The handler starts payments with request code 100066.
        assertEquals(100066, payment.requestCode);
        assertFalse(PurchaseHandler.handleActivityResult(1, Activity.RESULT_OK, null));

        // The result goes through the activity to handleActivityResult. A canceled payment with no
        // data gives response 1, and the log line it leaves shows the handler's service has debug
        // logging on.
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals(PurchaseHandler.STATUS_IDLE, status());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PurchaseService");
        assertEquals("payment canceled: " + PurchaseService.RESPONSE_PAYMENT_CANCELED, logs.get(logs.size() - 1).msg);
    }

    @Test
    public void withoutAnInstanceEveryCallGivesMinusOne() {
        // Without an instance, every static call returns -1 instead of touching a service.
        PurchaseHandler.release();
        assertFalse(PurchaseHandler.initialized());
        assertEquals(-1, PurchaseHandler.initial());
        assertEquals(-1, PurchaseHandler.request_product("gem"));
        assertEquals(-1, PurchaseHandler.request_payment("gem", "payload"));
        assertEquals(-1, PurchaseHandler.request_consume("gem", "order", "signature"));
        assertEquals(-1, PurchaseHandler.request_inventory());
    }
}
