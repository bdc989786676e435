/*
 * Mutable holder for one product's details, filled field by field by IabClient.parseSkuDetails.
 */
package com.brivirel.android.billing.iab

/**
 * priceAmount and introductoryPriceAmount are their micros values divided by a million; setting
 * one field doesn't update its pair.
 */
class SkuDetails(
        var productId: String = "",
        var title: String? = null,
        var description: String? = null,
        var isSubscription: Boolean = false,

        var priceCurrencyCode: String? = null,
        var priceAmount: Double = 0.0,
        var priceAmountMicros: Long = 0,
        var priceText: String = "",

        var period: SubscriptionPeriod? = null,
        var freeTrialPeriod: String? = null,

        var introductoryPriceAmount: Double = 0.0,
        var introductoryPriceAmountMicros: Long = 0,
        var introductoryPrice: String? = null,
        var introductoryPricePeriod: String? = null,
        var introductoryPriceCycles: Int = 0
)
