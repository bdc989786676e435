package com.brivirel.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.BillingStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.brivirel.android.billing.iab.IabClient;
import com.brivirel.android.billing.iab.Purchase;
import com.brivirel.android.billing.iab.SkuDetails;
import com.brivirel.android.billing.iab.SubscriptionPeriod;

import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IabClient client = new IabClient(app);

    @Test
    public void parsesPurchasesAndSkuDetailsOfTheBillingService() {
        assertFalse(client.isIabAvailable(app));
        BillingStandIn billing = Host.registerBilling(app,
                "{\"productId\":\"premium_month\",\"type\":\"subs\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"subscriptionPeriod\":\"P1M\"}",
                "{\"productId\":\"premium_year\",\"type\":\"subs\",\"price\":\"$9.99\",\"subscriptionPeriod\":\"P1Y\"}");
        assertTrue(client.isIabAvailable(app));
        billing.ownedSubscriptions.add("{\"productId\":\"premium_month\",\"orderId\":\"GPA.1\",\"autoRenewing\":true,\"purchaseTime\":5}");

        List<Purchase> purchases = client.queryPurchases(billing, true);
        assertEquals(1, purchases.size());
        assertEquals("GPA.1", purchases.get(0).getOrderId());
        assertTrue(purchases.get(0).isAutoRenewing());
        assertTrue(client.queryPurchases(billing, false).isEmpty());

        List<SkuDetails> details = client.querySkuDetails(billing, true, new ArrayList<>(Arrays.asList("premium_month", "premium_year")));
        assertEquals(SubscriptionPeriod.Month, details.get(0).getPeriod());
        assertEquals(1.99, details.get(0).getPriceAmount(), 1e-9);
        assertEquals(SubscriptionPeriod.Year, client.querySkuDetail(billing, true, "premium_year").getPeriod());
        assertNull(client.querySkuDetail(billing, true, "lifetime"));
    }

    @Test
    public void aFailedResponseGivesNothing() {
        IInAppBillingService failing = new BillingStandIn() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle result = super.getPurchases(apiVersion, packageName, type, token);
                result.putInt("RESPONSE_CODE", 6);
                return result;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", 3);
                return result;
            }
        };
        assertTrue(client.queryPurchases(failing, true).isEmpty());
        assertNull(client.querySkuDetails(failing, true, new ArrayList<>(Arrays.asList("premium_month"))));
        assertNull(client.querySkuDetail(failing, true, "premium_month"));
    }
}
