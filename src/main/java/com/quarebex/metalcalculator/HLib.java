package com.quarebex.metalcalculator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Scanner;

import store.BillingService;

/**
 * Helpers shared by the screens: number formatting, the web service, analytics, links to the
 * store, mail and web site, and the pro upgrade through IAPHandler.
 */
public class HLib {
    /**
     * Address of the maker's web service. The system property SERVICE_PROPERTY, when set, takes its
     * place in every web service call, e.g. -Dmetalcalculator.service=http://localhost:8080.
     */
    static final String SERVICE = "https://www.appmaker.example";
    static final String SERVICE_PROPERTY = "metalcalculator.service";
    static final String EMAIL = "info@appmaker.example";

    static boolean hasProVersion = false;
    static FirebaseAnalytics analytics;

    Main main;
    IAPHandler iapHandler = new IAPHandler();

    // While the activity is resumed, a change of what the user owns is asked for again.
    BroadcastReceiver purchasesUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            iapHandler.query();
        }
    };

    void setup(Main main) {
        this.main = main;
        analytics = FirebaseAnalytics.getInstance(main);
        iapHandler.connect();
    }

    void onResume() {
        main.registerReceiver(purchasesUpdated, new IntentFilter(BillingService.ACTION_PURCHASES_UPDATED));
    }

    void onPause() {
        main.unregisterReceiver(purchasesUpdated);
    }

    void onDestroy() {
        iapHandler.disconnect();
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        iapHandler.onActivityResult(requestCode, resultCode);
    }

    /**
     * Opens this app's page in the store, or the store's web page where nothing handles market:.
     */
    void rateApp() {
        try {
            main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName())));
        } catch (ActivityNotFoundException e) {
            main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName())));
        }
    }

    void email() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Metal calculator for Android");
        try {
            main.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    void website() {
        try {
            main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SERVICE)));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * At most three decimals, trailing zeros dropped and no exponent: 3.1400000000000006 gives
     * "3.14" and 2000.0 gives "2000".
     */
    static String simpleFormat(double value) {
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    static void LogFireBaseEvent(String event) {
        if (analytics != null)
            analytics.logEvent(event, new Bundle());
    }

    /**
     * HTTP GET of address. Returns the body, or "" when it can't be fetched.
     */
    static String makeWebServiceCall(String address) {
        String service = System.getProperty(SERVICE_PROPERTY);
        if (service != null)
            address = address.replace(SERVICE, service);
        try {
            InputStream in = new URL(address).openConnection().getInputStream();
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return body;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The app's side of in-app billing: product ids, shown prices, purchases and the store's
     * answers.
     */
    class IAPHandler {
        static final int PURCHASE_REQUEST = 1001;
        // Main.load reads the stored prices in here before it saves them back from prices.
        static String[] storedPrices = {""};

        String[] skus = {"pro_version"};
        String[] prices = storedPrices;
        BillingService store;

        String getSKU(int index) {
            return skus[index];
        }

        void connect() {
            store = BillingService.connect(main);
            query();
        }

        void disconnect() {
            if (store != null)
                store.disconnect();
            store = null;
        }

        /**
         * Asks the store for the price and whether pro is owned.
         */
        void query() {
            if (store == null)
                return;
            String price = store.getPrice(getSKU(0));
            if (price != null)
                prices[0] = price;
            if (!HLib.hasProVersion && store.isOwned(getSKU(0))) {
                HLib.hasProVersion = true;
                main.save();
                main.loadElements();
            }
        }

        void purchase(Activity activity, String sku) {
            if (store != null)
                store.purchase(activity, sku, PURCHASE_REQUEST);
        }

        /**
         * The store's answer to purchase: what it says is owned now counts, not the answer alone.
         */
        void onActivityResult(int requestCode, int resultCode) {
            if (requestCode == PURCHASE_REQUEST && resultCode == Activity.RESULT_OK)
                query();
        }
    }
}
