package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the billing store, which is not rebuilt here. It answers unpaid: it connects, gives
 * details for the product ids asked, its payment screen answers RESULT_CANCELED, it owns nothing,
 * and so a consume fails.
 */
public class BillingStore {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_ITEM_NOT_OWNED = 8;

    private Context context;

    public BillingStore(Context context) {
        this.context = context;
    }

    public int connect() {
        return RESPONSE_OK;
    }

    public Map<String, String> getDetails(List<String> productIds) {
        Map<String, String> details = new LinkedHashMap<String, String>();
        for (String id : productIds) {
            details.put(id, id + " (stand-in product, price 0.00)");
        }
        return details;
    }

    public Intent getPaymentIntent(String productId, String payload) {
        return new Intent(context, PaymentActivity.class).putExtra("productId", productId).putExtra("payload", payload);
    }

    public List<Bundle> getPurchases() {
        return new ArrayList<Bundle>();
    }

    public int consume(String orderId) {
        return RESPONSE_ITEM_NOT_OWNED;
    }

    /** The payment screen: it takes no payment. */
    public static class PaymentActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
