// Stand-in for the in-app billing helper com.priteza.IabHelper: no store here, so setup fails with "billing unavailable", queries find no purchases and purchase flows fail. Nothing here can report a purchase.
package com.priteza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Packages of the stores whose billing the app uses (Google Play, Bazaar, Myket). */
    private static final String[] STORE_PACKAGES = {"com.android.vending", "com.farsitel.bazaar", "ir.mservices.market"};

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Whether one of the store apps is installed. */
    public static boolean marketFound(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : STORE_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "no store here"));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (listener != null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "no purchases to list"), new Inventory());
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "cannot buy without a store"), null);
        }
    }

    /** No purchase request is ever pending, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                    "nothing to use up"));
        }
    }

    public void flagEndAsync() {
    }

    public void dispose() throws IabAsyncInProgressException {
    }

    /** Words for the two codes this stand-in answers (IabResult asks for them). */
    public static String getResponseDesc(int code) {
        if (code == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
            return code + ":no store to bill through";
        }
        if (code == BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED) {
            return code + ":nothing bought to use up";
        }
        return code + ":unknown";
    }
}
