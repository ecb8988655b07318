package com.quarebex.metalcalculator;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import store.BillingService;

/**
 * Test code only: a store where a purchase goes through.
 */
class PaidStore extends BillingService {
    Set<String> owned = new HashSet<>();

    /** Puts this store in place of the unpaid one; AppTest puts that back after each test. */
    static PaidStore plugIn() {
        PaidStore store = new PaidStore();
        BillingService.service = store;
        return store;
    }

    @Override
    public boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    @Override
    public String getPrice(String sku) {
        return "1.99 EUR";
    }

    @Override
    public void purchase(Activity activity, String sku, int requestCode) {
        owned.add(sku);
        ((Main) activity).onActivityResult(requestCode, Activity.RESULT_OK, new Intent());
    }
}
