/*
 * Builds one JSON report of the app's purchases, device details and tracking id, signs its exact
 * bytes with HMAC-SHA256 under config.secretKey, and POSTs them to the subscriptions endpoint. The
 * call blocks on the network, so it must run off Android's main thread, and I/O errors propagate
 * to the caller.
 */
package com.brivirel.android.billing.adjust.net

import com.brivirel.android.billing.adjust.core.*
import com.brivirel.android.billing.adjust.tools.*
import com.brivirel.android.billing.iab.Purchase
import java.net.*
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.*
import timber.log.Timber

/** Posts the subscriptions to the server at config.baseUrl, signed with the secret key. */
class ServerClient(private val config: AdjustConfig, private val deviceInfo: DeviceInfo, private val prefs: Prefs, private val customProperties: CustomProperties) {

    /**
     * Returns true only for an HTTP 2xx reply; any other status gives false.
     */
    fun postSubscriptions(purchases: List<Purchase>): Boolean {
        val body = JSONObject().put("api_key", config.apiKey).put("app_token", config.adjustAppToken).put("debug", config.isDebugMode).put("ld_track_id", prefs.ldTrackId)
            .put("device", JSONObject().put("device_id", deviceInfo.deviceId).put("package_name", deviceInfo.packageName).put("app_version", deviceInfo.appVersion)
                .put("model", deviceInfo.model).put("os_version", deviceInfo.osVersion).put("locale", deviceInfo.locale))
            .put("subscriptions", JSONArray(purchases.map {
                JSONObject().put("product_id", it.productId).put("order_id", it.orderId).put("purchase_token", it.purchaseToken)
                    .put("purchase_time", it.purchaseTime).put("auto_renewing", it.isAutoRenewing)
            }))
        customProperties.withProperties { body.put("custom_properties", JSONObject(it)) }
        // Serialised once, so the signature covers exactly the bytes written to the stream below.
        val bytes = body.toString().toByteArray()
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(config.secretKey.toByteArray(), "HmacSHA256"))
        // Plain concatenation, so baseUrl must end with a slash: a base ending in /api/ gives
        // /api/subscriptions.
        val connection = URL(config.baseUrl + "subscriptions").openConnection() as HttpURLConnection
        return try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // Lowercase hex with two digits per byte, so the 32-byte MAC becomes a 64-character
            // header value.
            connection.setRequestProperty("X-Signature", mac.doFinal(bytes).joinToString("") { "%02x".format(it) })
            connection.outputStream.use { it.write(bytes) }
            Timber.d("Subscriptions posted: HTTP %d", connection.responseCode)
            connection.responseCode in 200..299
        } finally {
            connection.disconnect()
        }
    }
}
