package com.brivirel.android.billing;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Bundle;
import com.android.vending.billing.BillingStandIn;
import com.brivirel.android.billing.iab.*;
import host.Host;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class IabClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IabClient client = new IabClient(app);

    @Test
    public void parsesPurchasesAndSkuDetailsOfTheBillingService() {
        assertFalse(client.isIabAvailable(app));
        BillingStandIn billing = Host.registerBilling(app, new BillingStandIn(Host.SKU, "{\"productId\":\"premium_year\",\"type\":\"subs\",\"subscriptionPeriod\":\"P1Y\"}"));
        assertTrue(client.isIabAvailable(app));
        billing.ownedSubscriptions.add("{\"productId\":\"premium_month\",\"orderId\":\"GPA.1\",\"autoRenewing\":true}");
        List<Purchase> purchases = client.queryPurchases(billing, true);
        assertEquals("GPA.1", purchases.get(0).getOrderId());
        assertTrue(purchases.get(0).isAutoRenewing());
        assertTrue(client.queryPurchases(billing, false).isEmpty());
        SkuDetails month = client.querySkuDetails(billing, true, new ArrayList<>(Arrays.asList("premium_month", "premium_year"))).get(0);
        assertEquals(SubscriptionPeriod.Month, month.getPeriod());
        assertEquals("$1.99", month.getPriceText());
        assertEquals(SubscriptionPeriod.Year, client.querySkuDetail(billing, true, "premium_year").getPeriod());
        assertNull(client.querySkuDetail(billing, true, "lifetime"));
    }

    @Test
    public void aFailedResponseGivesNothing() {
        BillingStandIn failing = new BillingStandIn() {
            @Override public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle result = super.getPurchases(apiVersion, packageName, type, token);
                result.putInt("RESPONSE_CODE", 6);
                return result;
            }

            @Override public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                Bundle result = super.getSkuDetails(apiVersion, packageName, type, skus);
                result.putInt("RESPONSE_CODE", 3);
                return result;
            }
        };
        assertTrue(client.queryPurchases(failing, true).isEmpty());
        assertNull(client.querySkuDetail(failing, true, "premium_month"));
    }
}
