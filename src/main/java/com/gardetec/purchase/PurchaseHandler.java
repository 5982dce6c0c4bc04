/*
 * Wraps one PurchaseService behind static methods and lets only one request run at a time. create
 * makes the single instance, and initial starts setup and moves status from STATUS_NONE to
 * STATUS_INITIALIZING. Each request_ method runs only from STATUS_IDLE and sets its own busy
 * status when the service returns 0. The service calls back through the listener methods, which
 * set status back (to STATUS_IDLE, or to STATUS_NONE when setup fails) and pass the outcome to
 * IONViewer.mainView. Request methods return -1 without an instance, -2 when the status forbids
 * the call, and otherwise the service's result.
 */
package com.gardetec.purchase;

import android.app.Activity;
import android.content.Intent;

import com.talrotra.IONViewer;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHandler implements PurchaseService.QueryInitialFinishedListener, PurchaseService.QueryProductFinishedListener, PurchaseService.QueryPaymentFinishedListener, PurchaseService.QueryConsumeFinishedListener, PurchaseService.QueryInventoryFinishedListener  {

    /**
     * Created in the constructor and used for every service call.
     */
    private PurchaseService purchaseService = null;

    private static PurchaseHandler instance = null;
    public static PurchaseHandler get_instance() {
        return instance;
    }
    
    public static final int STATUS_NONE = -1;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_INITIALIZING = 1;
    public static final int STATUS_PRODUCT_REQUESTING = 2;
    public static final int STATUS_PAYMENT_REQUESTING = 3;
    public static final int STATUS_CONSUME_REQUESTING = 4;
    public static final int STATUS_INVENTORY_REQUESTING = 5;
    /**
     * Static and left unchanged by create; only finalize and a failed initial callback set it back
     * to STATUS_NONE.
     */
    private static int status = STATUS_NONE;
    
    private PurchaseHandler(Activity activity) {
        purchaseService = new PurchaseService(activity);
    }

    public static void create(Activity activity) {
        instance = new PurchaseHandler(activity);
    }

    /**
     * finalize runs only if setup was started, and the instance is dropped either way, so later
     * static calls return -1 or do nothing.
     */
    public static void release() {
        if (instance != null) {
            if (status != STATUS_NONE) {
                instance.finalize();
            }
            instance = null;
        }
    }

    /**
     * True once setup has succeeded, when status is STATUS_IDLE or a busy request state; false
     * while initializing or after a failed setup.
     */
    public static boolean initialized() {
        return (instance != null && status != STATUS_NONE && status != STATUS_INITIALIZING);
    }
    
    // Returns 0 on success, -1 without an instance, -2 when busy, -3 on failure
    public static int initial() {
        int result;
        
        if (instance == null) {
            return -1;
        }
        else {
            // Setup starts only from STATUS_NONE; any other status, including STATUS_IDLE, gives
            // -2.
            if (status != STATUS_NONE) {
                return -2;
            }
            result = 0;

            // An exception from the service gives -3 and leaves status at STATUS_NONE, so initial
            // can be called again.
            try {
                instance.purchaseService.initialize(instance);
            }
            catch (Exception e) {
                result = -3;
            }

            if (result == 0) {
                status = STATUS_INITIALIZING;
            }
        }
        return result;
    }
    
    @Override
    public void finalize() {
        if (instance != null && status != STATUS_NONE) {
            instance.purchaseService.finalize();
            status = STATUS_NONE;
        }
    }
    
    public static int request_product(String product) {
        int result;

        if (instance == null) {
            return -1;
        }
        else {
            if (status != STATUS_IDLE) {
                return -2;
            }
            // A non-zero service result is returned unchanged and status stays STATUS_IDLE, so
            // another request may follow at once.
            result = instance.purchaseService.request_product(product, instance);
            if (result == 0) {
                status = STATUS_PRODUCT_REQUESTING;
            }
        }
        return result;
    }
    
    public static int request_product(List<String> products) {
        int result;

        if (instance == null) {
            return -1;
        }
        else {
            if (status != STATUS_IDLE) {
                return -2;
            }
            result = instance.purchaseService.request_product(products, instance);
            if (result == 0) {
                status = STATUS_PRODUCT_REQUESTING;
            }
        }
        return result;
    }
    
    /**
     * A null or empty array returns -1, the same code as a missing instance. Otherwise the items
     * are copied into a list, so {"a","b"} becomes [a, b], and the List overload does the instance
     * and status checks.
     */
    public static int request_product(String[] products) {
        int result = -1;
        
        if (products != null && products.length != 0) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < products.length; i++) {
                list.add(products[i]);
            }
            result = request_product(list);
        }
        return result;
    }
    
    public static int request_payment(String product, String presented_payload) {
        int result;

        if (instance == null) {
            return -1;
        }
        else {
            if (status != STATUS_IDLE) {
                return -2;
            }
            result = instance.purchaseService.request_payment(product, 100066, instance, presented_payload);
            if (result == 0) {
                status = STATUS_PAYMENT_REQUESTING;
            }
        }
        return result;
    }
    
    public static int request_consume(String productid, String orderid, String signature) {
        int result;

        if (instance == null) {
            return -1;
        }
        else {
            if (status != STATUS_IDLE) {
                return -2;
            }
            result = instance.purchaseService.request_consume(productid, orderid, signature, instance);
            if (result == 0) {
                status = STATUS_CONSUME_REQUESTING;
            }
        }
        return result;
    }
    
    public static int request_inventory() {
        int result;

        if (instance == null) {
            return -1;
        }
        else {
            if (status != STATUS_IDLE) {
                return -2;
            }
            result = instance.purchaseService.request_inventory(instance);
            if (result == 0) {
                status = STATUS_INVENTORY_REQUESTING;
            }
        }
        return result;
    }
    
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while a payment is pending; otherwise false lets the activity
        // pass them to its default handling.
        if (instance != null && status == STATUS_PAYMENT_REQUESTING) {
           return instance.purchaseService.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    public static void enableDebugLogging() {
        if (instance != null) {
            instance.purchaseService.enableDebugLogging(true);
        }
    }
    
    public static void disableDebugLogging() {
        if (instance != null) {
            instance.purchaseService.enableDebugLogging(false);
        }
    }
    
    /**
     * Reads the static status, so every instance reports the same value.
     */
    public int get_status() {
        return status;
    }
    
    @Override
    public void onQueryInitialFinished(IabResult result) {
        // Response 0 moves to STATUS_IDLE and allows requests; any other response returns to
        // STATUS_NONE, so initial can be called again.
        status = (result.getResponse() == 0 ? STATUS_IDLE : STATUS_NONE);

        IONViewer.mainView.purchase_init_finished(result.getResponse(), result.getMessage());
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory products) {
        // Status is reset before forwarding, so a request issued from within the viewer's handler
        // passes the STATUS_IDLE check; the other callbacks keep the same order.
        status = STATUS_IDLE;
        
        IONViewer.mainView.purchase_inventory_finished(result, products);
    }

    @Override
    public void onQueryConsumeFinished(IabResult result, String productid,
            String orderid, String signature) {
        status = STATUS_IDLE;
        
        IONViewer.mainView.purchase_consume_finished(result, productid, orderid, signature);
    }

    @Override
    public void onQueryPaymentFinished(IabResult result, Purchase purchase) {
        status = STATUS_IDLE;

        IONViewer.mainView.purchase_payment_finished(result, purchase);
    }

    @Override
    public void onQueryProductFinished(IabResult result, Products products) {
        status = STATUS_IDLE;

        IONViewer.mainView.purchase_product_finished(result, products);
    }
    
    /**
     * Declared native, so their bodies must be supplied by the native library, which must be
     * loaded before the first call.
     */
    public static native void nativeInitialFinished(int response, String message);
    public static native void nativeProductFinished(int response, String message, Products products);
    public static native void nativePaymentFinished(int response, String message, Purchase purchase);
    public static native void nativeConsumeFinished(int response, String productid, String orderid, String signature, String extra);
    public static native void nativeInventoryFinished(int response, String message, Inventory inventory);
}
