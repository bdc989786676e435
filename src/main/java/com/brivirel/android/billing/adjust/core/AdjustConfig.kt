/*
 * Holds the settings AdjustManager keeps after configure; the three keys throw if read before
 * being set.
 */
package com.brivirel.android.billing.adjust.core

open class AdjustConfig internal constructor() {

    lateinit var apiKey: String

    lateinit var secretKey: String

    lateinit var adjustAppToken: String

    var isDebugMode: Boolean = false

    var baseUrl: String = "https://service.example/"

    var isRetryEnabled: Boolean = true
}
