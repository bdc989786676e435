/*
 * Stand-in for the Play billing service: it answers unpaid. It owns no purchase and completes no buy
 * request; sku details come from what it is given. Only test code may add to ownedSubscriptions.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn extends IInAppBillingService.Stub {
    public final ArrayList<String> ownedSubscriptions = new ArrayList<>();
    private final ArrayList<String> skuDetails = new ArrayList<>();

    public BillingStandIn(String... skuDetailsJson) {
        for (String json : skuDetailsJson) skuDetails.add(json);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> found = new ArrayList<>();
        for (String json : skuDetails) {
            try {
                JSONObject details = new JSONObject(json);
                if (ids.contains(details.getString("productId")) && type.equals(details.optString("type", type))) {
                    found.add(json);
                }
            } catch (JSONException e) {
                return answer(6);
            }
        }
        Bundle result = answer(0);
        result.putStringArrayList("DETAILS_LIST", found);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return answer(1);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = answer(0);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                new ArrayList<>("subs".equals(type) ? ownedSubscriptions : new ArrayList<String>()));
        return result;
    }

    private static Bundle answer(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }
}
