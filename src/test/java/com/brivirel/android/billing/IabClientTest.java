/*
 * Robolectric test of IabClient against a BillingStandIn. Availability follows whether the billing
 * service is registered, owned purchases and SKU details are parsed from their JSON, and an
 * unknown SKU yields null.
 */
package com.brivirel.android.billing;

import static org.junit.Assert.*;

import android.app.*;
import com.android.vending.billing.*;
import com.brivirel.android.billing.iab.*;
import host.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class IabClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IabClient client = new IabClient(app);

    @Test
    public void parsesPurchasesAndSkuDetailsOfTheBillingService() {
        // No billing service is registered yet, so the client reports billing as unavailable.
        assertFalse(client.isIabAvailable(app));
        BillingStandIn billing = Start.registerBilling(app, new BillingStandIn(Start.SKU, "{\"productId\":\"premium_year\",\"type\":\"subs\",\"subscriptionPeriod\":\"P1Y\"}"));
        assertTrue(client.isIabAvailable(app));
        billing.ownedSubscriptions.add("{\"productId\":\"premium_month\",\"orderId\":\"GPA.1\",\"autoRenewing\":true}");
        List<Purchase> purchases = client.queryPurchases(billing, true);
        assertEquals("GPA.1", purchases.get(0).getOrderId());
        assertTrue(purchases.get(0).isAutoRenewing());
        // With the flag false, the same owned subscription is not listed.
        assertTrue(client.queryPurchases(billing, false).isEmpty());
        // premium_month is expected first in the result, with a Month period and a $1.99 price,
        // while premium_year's P1Y maps to Year.
        SkuDetails month = client.querySkuDetails(billing, true, new ArrayList<>(Arrays.asList("premium_month", "premium_year"))).get(0);
        assertEquals(SubscriptionPeriod.Month, month.getPeriod());
        assertEquals("$1.99", month.getPriceText());
        assertEquals(SubscriptionPeriod.Year, client.querySkuDetail(billing, true, "premium_year").getPeriod());
        // An unknown SKU gives null rather than throwing.
        assertNull(client.querySkuDetail(billing, true, "lifetime"));
    }
}
