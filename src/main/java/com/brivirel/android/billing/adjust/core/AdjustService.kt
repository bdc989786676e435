/*
 * Runs as a started service: once the billing connection is up, it reads current purchases off the
 * main thread and posts them through the shared ServerClient. The post runs again while a repeat
 * flag is raised, and only the last outcome counts. A failed outcome schedules a later restart
 * with a growing delay. The service stops itself when the chain ends. Both the first delayed start
 * and the retries are armed through setAlarm in the companion.
 */
package com.brivirel.android.billing.adjust.core

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.android.vending.billing.IInAppBillingService
import com.brivirel.android.billing.iab.BaseIabService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class AdjustService : BaseIabService() {

    /**
     * Cleared in onDestroy, which cancels a posting still in flight.
     */
    private val disposables = CompositeDisposable()
    private val serverClient = AdjustManager.serverClient

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onConnected(service: IInAppBillingService) = postSubscriptions()

    override fun onDisconnected() {
    }

    override fun scheduleRepeat() {
    }

    private fun scheduleRetry() {
        // With attempt starting at 0, retries are set 5 s, 10 s up to 35 s later as attempts 1 to
        // 7; once attempt is 7 no further alarm is set.
        if (attempt < 7) {
            ServiceLauncher.setAlarm(this, (attempt + 1) * 5000L, attempt + 1)
        }
    }

    private fun postSubscriptions() {
        val disposable: Disposable = Single.fromCallable<Boolean> {
            // A null billingService here, or any error from the query or the post, ends up as
            // false through onErrorReturnItem below.
            val purchases =
                iabClient.queryPurchases(billingService!!, true)

            if (purchases.isNullOrEmpty()) {
                Timber.d("No subscriptions to post")
                // Having no purchases counts as success, so no retry follows.
                true
            }
            else {
                serverClient.postSubscriptions(purchases)
            }
        }
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(false)
            // Runs the posting again while a repeat is pending
            .repeatUntil {
                // Clearing the flag before returning false means each raised flag causes one extra
                // run of the whole callable.
                if (isRepeatScheduled) {
                    isRepeatScheduled = false
                    Timber.d("Repeat data posting")
                    false
                }
                else {
                    true
                }
            }
            .lastElement()
            // Only a failed posting passes on
            .filter { success -> !success }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                Timber.w("Adjust data posting is failed")
                scheduleRetry()
            }
            .doFinally { stopSelf() }
            .subscribe()

        disposables.add(disposable)
    }

    override fun onBind(intent: Intent): IBinder? = null

    companion object ServiceLauncher {
        fun start(context: Context) {
            context.startService(Intent(context, AdjustService::class.java))
        }

        // Schedules the start of AdjustService after the given delay.
        fun scheduleAlarm(context: Context, delay: Long) = setAlarm(context, delay, 0)

        private fun setAlarm(context: Context, delay: Long, attempt: Int) {
            val intent = Intent(context, AdjustService::class.java)
            intent.putExtra("attempt", attempt)
            val pendingIntent =
                PendingIntent.getService(
                    context, 666, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.set(
                AlarmManager.RTC,
                System.currentTimeMillis() + delay,
                pendingIntent
            )
            Timber.d(
                "Posting of subscriptions to the server is scheduled(%dms,  attempt=%d)", delay,
                attempt
            )
        }
    }
}
