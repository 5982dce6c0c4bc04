/*
 * Wraps a BillingStore that initialize creates; every other request uses that store, so initialize
 * has to run first. Each request asks the store synchronously on the calling thread and wraps the
 * answer in an IabResult. It then hands the listener call to post, which logs it when debug
 * logging is on and queues it on a main-looper Handler. A payment takes two steps: request_payment
 * stores the request code and listener and starts the store's payment screen, and
 * handleActivityResult, fed from the activity's result, matches the code and posts the purchase.
 */
package com.gardetec.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import billing.BillingStore;

/**
 * Talks to the billing store for PurchaseHandler. A request returns 0 once the store has it, and
 * its result always comes later on the main thread, after the call has returned.
 */
public class PurchaseService {

    public interface QueryInitialFinishedListener {
        void onQueryInitialFinished(IabResult result);
    }
    public interface QueryProductFinishedListener {
        void onQueryProductFinished(IabResult result, Products products);
    }
    public interface QueryPaymentFinishedListener {
        void onQueryPaymentFinished(IabResult result, Purchase purchase);
    }
    public interface QueryConsumeFinishedListener {
        void onQueryConsumeFinished(IabResult result, String productid, String orderid, String signature);
    }
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory products);
    }

    /**
     * The response a payment gets when it comes back without a purchase record, as opposed to 0
     * for success.
     */
    public static final int RESPONSE_PAYMENT_CANCELED = 1;

    private Activity activity;
    private BillingStore store = null;
    /**
     * Bound to the main looper, so listeners run on the main thread whatever thread made the
     * request.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging = false;

    // The request code of the payment in progress, -1 while none is
    private int paymentRequestCode = -1;
    /**
     * Only one payment is held at a time: a later request_payment replaces both this and the
     * request code, and the earlier listener is then never called.
     */
    private QueryPaymentFinishedListener paymentListener = null;

    public PurchaseService(Activity activity) {
        this.activity = activity;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void initialize(final QueryInitialFinishedListener listener) {
        store = new BillingStore(activity);
        // The response is whatever store.connect returns, so a failed connection reaches the
        // listener as a non-zero response.
        final IabResult result = new IabResult(store.connect(), "initialize");
        post(result, new Runnable() {
            public void run() {
                listener.onQueryInitialFinished(result);
            }
        });
    }

    public int request_product(String product, QueryProductFinishedListener listener) {
        return request_product(Collections.singletonList(product), listener);
    }

    public int request_product(List<String> products, final QueryProductFinishedListener listener) {
        // The details are fetched before the listener is queued; only the listener call is
        // deferred, and the response is fixed at 0.
        final Products details = new Products(store.getDetails(products));
        final IabResult result = new IabResult(0, "product");
        post(result, new Runnable() {
            public void run() {
                listener.onQueryProductFinished(result, details);
            }
        });
        return 0;
    }

    public int request_payment(String product, int requestCode, QueryPaymentFinishedListener listener, String payload) {
        paymentRequestCode = requestCode;
        paymentListener = listener;
        // The store's payment screen answers through the activity's onActivityResult.
        activity.startActivityForResult(store.getPaymentIntent(product, payload), requestCode);
        return 0;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != paymentRequestCode) {
            return false;
        }
        // Cleared before posting, so a second result with the same code is no longer claimed and
        // the listener is not called twice.
        paymentRequestCode = -1;
        final QueryPaymentFinishedListener listener = paymentListener;
        Bundle record = (data == null ? null : data.getExtras());
        // A purchase is built only for RESULT_OK with extras present; RESULT_CANCELED, null data
        // or missing extras all give a null purchase and response 1, logged as "payment canceled:
        // 1".
        final Purchase purchase = (resultCode == Activity.RESULT_OK && record != null ? new Purchase(record) : null);
        final IabResult result = (purchase != null ? new IabResult(0, "payment")
                : new IabResult(RESPONSE_PAYMENT_CANCELED, "payment canceled"));
        post(result, new Runnable() {
            public void run() {
                listener.onQueryPaymentFinished(result, purchase);
            }
        });
        return true;
    }

    public int request_consume(final String productid, final String orderid, final String signature, final QueryConsumeFinishedListener listener) {
        // The response comes from the store's consume for the order id, while the method itself
        // returns 0 either way.
        final IabResult result = new IabResult(store.consume(orderid), "consume");
        post(result, new Runnable() {
            public void run() {
                listener.onQueryConsumeFinished(result, productid, orderid, signature);
            }
        });
        return 0;
    }

    public int request_inventory(final QueryInventoryFinishedListener listener) {
        List<Purchase> purchases = new ArrayList<Purchase>();
        // Each store record becomes a Purchase; an empty list gives an Inventory with no purchases
        // and response 0.
        for (Bundle record : store.getPurchases()) {
            purchases.add(new Purchase(record));
        }
        final Inventory inventory = new Inventory(purchases);
        final IabResult result = new IabResult(0, "inventory");
        post(result, new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
        return 0;
    }

    @Override
    public void finalize() {
        // Dropping the pending code makes a late handleActivityResult for the old request return
        // false.
        store = null;
        paymentRequestCode = -1;
    }

    /**
     * Every listener call passes through here. With debug logging on it writes "message: response"
     * under the tag "PurchaseService", for example "consume: 0".
     */
    private void post(IabResult result, Runnable callback) {
        if (debugLogging) {
            Log.d("PurchaseService", result.getMessage() + ": " + result.getResponse());
        }
        handler.post(callback);
    }
}
