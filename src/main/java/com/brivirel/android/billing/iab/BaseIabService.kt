package com.brivirel.android.billing.iab

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.android.vending.billing.IInAppBillingService

abstract class BaseIabService : Service() {

    protected lateinit var iabClient: IabClient
    protected var repeatScheduled: Boolean = false
    protected var billingService: IInAppBillingService? = null
    protected var attempt: Int = 0
        private set
    private var connecting: Boolean = false

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            f.a.a_2.a("Service is unbound from IAB")
            billingService = null
            onDisconnected()
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            f.a.a_2.a("Service is bound to IAB")
            connecting = false
            billingService = IInAppBillingService.Stub.asInterface(service)
            onConnected(billingService!!)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        iabClient = IabClient(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        f.a.a_2.a("%s : onStartCommand", BaseIabService::class.java.simpleName)
        when {
            billingService != null -> {
                repeatScheduled = true
                attempt = 0
                scheduleRepeat()
                f.a.a_2.a("Service is already connected. Repeat is scheduled.")
            }
            connecting -> f.a.a_2.a("Service is already connecting to IAB")
            else -> {
                if (!iabClient.isIabAvailable(this)) {
                    f.a.a_2.a("IAB is not available")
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
        return START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        f.a.a_2.a("%s : onDestroy", BaseIabService::class.java.simpleName)
        if (billingService != null)
            unbindFromIab()
        super.onDestroy()
    }

    protected abstract fun scheduleRepeat()
    protected abstract fun onConnected(service: IInAppBillingService)
    protected abstract fun onDisconnected()

    private fun bindToIab(): Boolean {
        try {
            f.a.a_2.a("Binding to IAB...")
            bindService(iabClient.createBindIntent(), connection, Context.BIND_AUTO_CREATE)
            return true
        } catch (ignore: Exception) {
            f.a.a_2.d("Binding to IAB is failed")
        }
        return false
    }

    private fun unbindFromIab() {
        try {
            unbindService(connection)
        } catch (e: Exception) {
            f.a.a_2.a(e)
        }
        billingService = null
        f.a.a_2.a("Unbinding from IAB...")
    }
}
