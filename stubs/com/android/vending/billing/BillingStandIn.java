/* Stand-in for the Play billing service: owns what tests add, buys nothing. */
package com.android.vending.billing;
import android.os.*;
import java.util.*;

public class BillingStandIn extends IInAppBillingService.Stub {
    public final ArrayList<String> ownedSubscriptions = new ArrayList<>();
    private final String[] skuDetails;
    public BillingStandIn(String... skuDetailsJson) { skuDetails = skuDetailsJson; }

    @Override public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> found = new ArrayList<>();
        for (String json : skuDetails) for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) if (json.matches("(?s).*\"productId\"\\s*:\\s*\"" + id + "\".*")) found.add(json);
        return answer(0, "DETAILS_LIST", found);
    }

    /**
     * Answers code 1 with no buy intent, so no purchase starts; Play billing returns a pending
     * intent.
     */
    @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) { return answer(1, "BUY_INTENT", null); }
    @Override public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) { return answer(0, "INAPP_PURCHASE_DATA_LIST", new ArrayList<>("subs".equals(type) ? ownedSubscriptions : Collections.emptyList())); }

    private static Bundle answer(int responseCode, String listKey, ArrayList<String> list) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        bundle.putStringArrayList(listKey, list);
        return bundle;
    }
}
