/*
 * Binds to the in-app billing service and hands the connected binder to subclasses. Each start
 * command does one of three things: if already bound, it asks the subclass to schedule a repeat;
 * if a bind is in progress, it does nothing; otherwise it checks availability and starts a bind.
 * The connecting flag and billingService together track that state, and onDestroy unbinds whenever
 * either shows a bind is held or pending. iabClient is created in onCreate, before any start
 * command uses it.
 */
package com.brivirel.android.billing.iab

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.android.vending.billing.IInAppBillingService
import timber.log.Timber

abstract class BaseIabService : Service() {

    protected lateinit var iabClient: IabClient
    protected var isRepeatScheduled: Boolean = false
    protected var billingService: IInAppBillingService? = null
    /**
     * Retry counter read from the start intent's attempt extra; subclasses can read it but only
     * this class sets it.
     */
    protected var attempt: Int = 0
        private set
    private var connecting: Boolean = false

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            Timber.d("Service is unbound from IAB")
            billingService = null
            // The binding is still registered, so it counts as pending until the system reconnects
            // and onServiceConnected runs again; onDestroy still unbinds in this state.
            connecting = true
            onDisconnected()
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Timber.d("Service is bound to IAB")
            connecting = false
            billingService = IInAppBillingService.Stub.asInterface(service)
            onConnected(billingService!!)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        // Binding is not offered; clients only start this service.
        return null
    }

    override fun onCreate() {
        super.onCreate()
        iabClient = IabClient(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("%s : onStartCommand", BaseIabService::class.java.simpleName)
        when {
            billingService != null -> {
                // Already bound: reset the counter and let the subclass schedule its next run
                // instead of binding again.
                isRepeatScheduled = true
                attempt = 0
                scheduleRepeat()
                Timber.d("Service is already connected. Repeat is scheduled.")
            }
            connecting -> Timber.d("Service is already connecting to IAB")
            else -> {
                if (!iabClient.isIabAvailable(this)) {
                    Timber.d("IAB is not available")
                    stopSelf()
                    return START_NOT_STICKY
                }
                // Without an intent the previous attempt counter is kept
                if (intent != null) {
                    attempt = intent.getIntExtra("attempt", 0)
                }
                if (bindToIab()) {
                    connecting = true
                } else {
                    stopSelf()
                }
            }
        }
        // If the process is killed, the last intent is delivered again, bringing its attempt extra
        // back.
        return START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        Timber.d("%s : onDestroy", BaseIabService::class.java.simpleName)
        if (billingService != null || connecting)
            unbindFromIab()
        super.onDestroy()
    }

    protected abstract fun scheduleRepeat()
    protected abstract fun onConnected(service: IInAppBillingService)
    protected abstract fun onDisconnected()

    private fun bindToIab(): Boolean {
        try {
            Timber.d("Binding to IAB...")
            bindService(iabClient.createBindIntent(), connection, Context.BIND_AUTO_CREATE)
            return true
        } catch (ignore: Exception) {
            Timber.w("Binding to IAB is failed")
        }
        return false
    }

    private fun unbindFromIab() {
        try {
            unbindService(connection)
        } catch (e: Exception) {
            Timber.e(e)
        }
        billingService = null
        Timber.d("Unbinding from IAB...")
    }
}
