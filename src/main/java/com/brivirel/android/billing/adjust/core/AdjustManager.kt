/*
 * Keeps the installed config and its lazily built helpers, and turns a matching session event into
 * a delayed start of AdjustService. configure must run before serverClient is first read, because
 * building it reads config. After that, each session event equal to 101 schedules the service five
 * seconds out, and startService launches it at once.
 */
package com.brivirel.android.billing.adjust.core

import android.annotation.SuppressLint
import android.app.Application
import com.brivirel.android.billing.adjust.net.ServerClient
import com.brivirel.android.billing.adjust.tools.DeviceInfo
import com.brivirel.android.billing.adjust.tools.Prefs
import com.brivirel.android.sessiontracker.AppContext
import com.brivirel.android.sessiontracker.SessionTracker

object AdjustManager {

    /**
     * Read when the object is first touched, so AppContext must be ready before any AdjustManager
     * member is used.
     */
    private val appContext: Application = AppContext.get()

    val deviceInfo by lazy { DeviceInfo(AppContext.get()) }

    val prefs by lazy { Prefs(AppContext.get()) }

    lateinit var config: AdjustConfig
        private set

    val serverClient by lazy {
        ServerClient(
            config,
            deviceInfo,
            prefs,
            customProperties
        )
    }

    val customProperties by lazy { CustomProperties() }

    fun configure(config: AdjustConfig) {
        this.config = config
        observeSessionEvents()
    }

    @SuppressLint("CheckResult")
    private fun observeSessionEvents() {
        SessionTracker.getInstance()
                .sessionEvents()
                .filter { event -> event == 101 }
                .subscribe { scheduleFirstPost() }
    }

    private fun scheduleFirstPost() {
        AdjustService.ServiceLauncher.scheduleAlarm(AppContext.get(), 5000L)
    }

    // Starts AdjustService right away.
    fun startService() {
        AdjustService.ServiceLauncher.start(appContext)
    }

    fun setLdTrackId(ldTrackId: String) {
        prefs.setLdTrackId(ldTrackId)
    }

}
