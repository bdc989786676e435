/*
 * Subscription lengths IabClient recognizes from the period codes P1W, P1M, P3M, P6M and P1Y.
 */
package com.brivirel.android.billing.iab

enum class SubscriptionPeriod {
    Week,
    Month,
    MonthX3,
    MonthX6,
    Year
}
