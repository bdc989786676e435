/* Stand-in for Play billing's IInAppBillingService (API 3). */
package com.android.vending.billing;
import android.os.*;

public interface IInAppBillingService {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    abstract class Stub extends Binder implements IInAppBillingService {
        /**
         * A plain cast, unlike AIDL's, which wraps remote binders.
         */
        public static IInAppBillingService asInterface(IBinder binder) { return (IInAppBillingService) binder; }
    }
}
