/*
 * Mutable holder for one purchase entry parsed by IabClient. It has value equality over all eight
 * properties, so equal entries match in sets and as map keys.
 */
package com.brivirel.android.billing.iab

class Purchase(
        var isAutoRenewing: Boolean = false,
        var orderId: String? = null,
        var packageName: String? = null,
        var productId: String = "",
        var purchaseTime: Long = 0,
        var purchaseState: Int = 0,
        var developerPayload: String? = null,
        var purchaseToken: String? = null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Purchase) return false
        // Every property takes part, so two entries that differ only in purchaseState or token are
        // distinct.
        return isAutoRenewing == other.isAutoRenewing && orderId == other.orderId && packageName == other.packageName && productId == other.productId && purchaseTime == other.purchaseTime && purchaseState == other.purchaseState && developerPayload == other.developerPayload && purchaseToken == other.purchaseToken
    }

    override fun hashCode(): Int {
        // Hashes the same properties as equals with the usual multiplier of 31, counting null
        // strings as 0, so equal purchases hash alike. The fields are var, so changing one after
        // the object is put in a hash set changes its hash.
        var result = if (isAutoRenewing) 1 else 0
        result = 31 * result + (orderId?.hashCode() ?: 0)
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + productId.hashCode()
        result = 31 * result + purchaseTime.hashCode()
        result = 31 * result + purchaseState
        result = 31 * result + (developerPayload?.hashCode() ?: 0)
        result = 31 * result + (purchaseToken?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Purchase(isAutoRenewing=$isAutoRenewing, orderId=$orderId, packageName=$packageName, productId=$productId, purchaseTime=$purchaseTime, purchaseState=$purchaseState, developerPayload=$developerPayload, purchaseToken=$purchaseToken)"
    }
}
