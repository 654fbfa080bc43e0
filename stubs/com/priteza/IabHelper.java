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
                    "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (listener != null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Error refreshing inventory (querying owned items)."), new Inventory());
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Unable to buy item"), null);
        }
    }

    /** No purchase request is ever pending, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                    "Error consuming sku"));
        }
    }

    public void flagEndAsync() {
    }

    public void dispose() throws IabAsyncInProgressException {
    }

    /** Text for a billing response code (0..8) or one of the helper's own codes (-1001..-1011). */
    public static String getResponseDesc(int code) {
        String[] billing = {
                "0:OK",
                "1:User Canceled",
                "2:Service Unavailable",
                "3:Billing Unavailable",
                "4:Item Unavailable",
                "5:Developer Error",
                "6:Error",
                "7:Item Already Owned",
                "8:Item not owned"};
        String[] helper = {
                "0:OK",
                "-1001:Remote exception during initialization",
                "-1002:Bad response received",
                "-1003:Purchase signature verification failed",
                "-1004:Send intent failed",
                "-1005:User cancelled",
                "-1006:Unknown purchase response",
                "-1007:Missing token",
                "-1008:Unknown error",
                "-1009:Subscriptions not available",
                "-1010:Invalid consumption attempt",
                "-1011:Invalid activity result"};
        if (code <= -1000) {
            int index = -1000 - code;
            if (index < helper.length) {
                return helper[index];
            }
            return code + ":Unknown IAB Helper Error";
        }
        if (code < 0 || code >= billing.length) {
            return code + ":Unknown";
        }
        return billing[code];
    }
}
