/*
 * Fills one AdjustConfig through chained setters that each return the same builder, then install
 * hands that object to AdjustManager.configure, which stores it and starts watching session
 * events.
 */
package com.brivirel.android.billing.adjust.core

class AdjustConfigBuilder {
    private val config = AdjustConfig()

    /**
     * Call after the with methods: any key left unset throws on first read, for example when
     * ServerClient is built.
     */
    fun install() = AdjustManager.configure(config)

    fun withApiKey(apiKey: String): AdjustConfigBuilder {
        config.apiKey = apiKey
        return this
    }

    fun withSecretKey(secretKey: String): AdjustConfigBuilder {
        config.secretKey = secretKey
        return this
    }

    fun withAdjustAppToken(token: String): AdjustConfigBuilder {
        config.adjustAppToken = token
        return this
    }

    fun withDebugMode(v: Boolean): AdjustConfigBuilder {
        config.isDebugMode = v
        return this
    }

    fun withBaseUrl(url: String): AdjustConfigBuilder {
        config.baseUrl = url
        return this
    }

    fun withRetryEnabled(v: Boolean): AdjustConfigBuilder {
        config.isRetryEnabled = v
        return this
    }
}
