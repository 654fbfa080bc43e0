// Stand-in for the store billing AIDL interface com.android.vending.billing.IInAppBillingService: no store here, every query answers "billing unavailable".
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    abstract class Stub {

        private Stub() {
        }

        /** Whatever binder is given (none from a store here), the answer is a service that sells nothing. */
        public static IInAppBillingService asInterface(IBinder obj) {
            return new IInAppBillingService() {
                @Override
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                    Bundle reply = new Bundle();
                    reply.putInt("RESPONSE_CODE", 3); // BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                    return reply;
                }
            };
        }
    }
}
