package store;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the app store's in-app billing service, which can't be had here. It answers
 * unpaid: nothing is owned, a purchase does not go through and no price is known. Only test code
 * puts another service in its place.
 */
public class BillingService {
    /** Sent by the store when what the user owns has changed. */
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    /** The service that connect hands out. */
    public static BillingService service = new BillingService();

    public static BillingService connect(Context context) {
        return service;
    }

    public void disconnect() {
    }

    public boolean isOwned(String sku) {
        return false;
    }

    /** The price as the store shows it, or null when it is not known. */
    public String getPrice(String sku) {
        return null;
    }

    /**
     * Starts buying sku. The store answers through activity's onActivityResult with requestCode;
     * this one never answers.
     */
    public void purchase(Activity activity, String sku, int requestCode) {
    }
}
