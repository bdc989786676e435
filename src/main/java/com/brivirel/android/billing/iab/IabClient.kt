/*
 * Queries a bound in-app billing service (API version 3) for owned purchases and product details,
 * turning its response bundles of JSON strings into Purchase and SkuDetails objects. Callers pass
 * the service themselves, such as the one BaseIabService gives to onConnected, while
 * createBindIntent and isIabAvailable supply the intent used to bind it. An entry whose JSON fails
 * to parse is logged and dropped, and the rest of the query still returns.
 */
package com.brivirel.android.billing.iab

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.vending.billing.IInAppBillingService
import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class IabClient(private val context: Context) {

    fun queryPurchases(service: IInAppBillingService, subscription: Boolean): List<Purchase> {
        // The flag picks the product type string the billing API takes: subs for subscriptions,
        // inapp otherwise.
        val purchaseType = if (subscription) "subs" else "inapp"
        // In-app billing API version 3, first page only
        val purchaseData = service.getPurchases(3, context.packageName, purchaseType, null)
        // An error response and an account with no purchases both give an empty list.
        if (purchaseData.getInt("RESPONSE_CODE") != 0) return emptyList()
        val inAppPurchaseDataList = purchaseData.getStringArrayList("INAPP_PURCHASE_DATA_LIST")
        val list = LinkedList<Purchase>()
        inAppPurchaseDataList?.forEach { purchaseJson ->
            parsePurchase(purchaseJson)?.let { list.add(it) }
        }
        return list
    }

    private fun parsePurchase(json: String): Purchase? {
        try {
            val jo = JSONObject(json)
            val purchase = Purchase()
            // optString returns an empty string for a missing key, so absent text fields become
            // empty rather than null. A JSONException only comes from a string that isn't a JSON
            // object.
            purchase.productId = jo.optString("productId")
            purchase.isAutoRenewing = jo.optBoolean("autoRenewing")
            purchase.orderId = jo.optString("orderId")
            purchase.packageName = jo.optString("packageName")
            purchase.purchaseTime = jo.optLong("purchaseTime")
            purchase.purchaseState = jo.optInt("purchaseState")
            purchase.developerPayload = jo.optString("developerPayload")
            purchase.purchaseToken = jo.optString("purchaseToken")
            return purchase
        } catch (e: JSONException) {
            Timber.e(e)
            return null
        }
    }

    fun querySkuDetails(service: IInAppBillingService, subscription: Boolean, ids: ArrayList<String>): List<SkuDetails>? {
        val skuDetailsType = if (subscription) "subs" else "inapp"
        val params = Bundle()
        params.putStringArrayList("ITEM_ID_LIST", ids)
        val skuDetails = service.getSkuDetails(3, context.packageName, skuDetailsType, params)
        // Unlike queryPurchases, an error code gives null, so callers can tell a failed query from
        // one that matched no products.
        if (skuDetails.getInt("RESPONSE_CODE") != 0) return null
        val skuDetailsList = skuDetails.getStringArrayList("DETAILS_LIST")
        val list = ArrayList<SkuDetails>()
        skuDetailsList?.forEach { skuDetailsJson ->
            parseSkuDetails(skuDetailsJson)?.let { list.add(it) }
        }
        return list
    }

    fun querySkuDetail(service: IInAppBillingService, subscription: Boolean, id: String): SkuDetails? {
        // Wraps the single id in a list; null means either the query failed or no product matched.
        val productDetails = querySkuDetails(service, subscription, arrayListOf(id))
        if (productDetails == null || productDetails.isEmpty()) return null
        return productDetails[0]
    }

    private fun parseSkuDetails(json: String): SkuDetails? {
        try {
            val jo = JSONObject(json)
            val skuDetails = SkuDetails()
            // Unlike the opt calls, getString throws when productId is missing, so such an entry
            // is dropped.
            skuDetails.productId = jo.getString("productId")
            skuDetails.title = jo.optString("title")
            skuDetails.description = jo.optString("description")
            skuDetails.isSubscription = jo.optString("type") == "subs"
            skuDetails.priceCurrencyCode = jo.optString("price_currency_code")
            skuDetails.priceAmountMicros = jo.optLong("price_amount_micros")
            // Micros are millionths of a currency unit, so 2990000 becomes 2.99.
            skuDetails.priceAmount = skuDetails.priceAmountMicros / 1E6
            skuDetails.priceText = jo.optString("price")
            // Any code other than the five handled ones gives a null period. This includes the
            // empty string returned for a missing key.
            skuDetails.period = parsePeriod(jo.optString("subscriptionPeriod"))
            skuDetails.freeTrialPeriod = jo.optString("freeTrialPeriod")
            skuDetails.introductoryPriceAmountMicros = jo.optLong("introductoryPriceAmountMicros")
            skuDetails.introductoryPriceAmount = skuDetails.introductoryPriceAmountMicros / 1E6
            skuDetails.introductoryPrice = jo.optString("introductoryPrice")
            skuDetails.introductoryPricePeriod = jo.optString("introductoryPricePeriod")
            skuDetails.introductoryPriceCycles = jo.optInt("introductoryPriceCycles")
            return skuDetails
        } catch (e: JSONException) {
            Timber.e(e)
            return null
        }
    }

    private fun parsePeriod(period: String?): SubscriptionPeriod? =
        when (period) {
            "P1W" -> SubscriptionPeriod.Week
            "P1M" -> SubscriptionPeriod.Month
            "P3M" -> SubscriptionPeriod.MonthX3
            "P6M" -> SubscriptionPeriod.MonthX6
            "P1Y" -> SubscriptionPeriod.Year
            else -> null
        }

    fun isIabAvailable(context: Context): Boolean {
        // Asks the package manager which services resolve the bind intent; one or more matches
        // means billing can be bound.
        val infos = context.packageManager.queryIntentServices(createBindIntent(), 0)
        return infos != null && infos.size > 0
    }

    fun createBindIntent(): Intent {
        // Setting the package limits resolution to that one package. bindService requires this for
        // implicit service intents on Android 5.0 and later.
        return Intent("com.android.vending.billing.InAppBillingService.BIND").also { it.setPackage("com.android.vending") }
    }
}
