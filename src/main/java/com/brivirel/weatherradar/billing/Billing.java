/*
 * Binds to the in-app billing service, then queries purchases off the main thread to set the ready
 * and premium flags and publishes events on the bus. purchase starts the subscription buy flow,
 * whose result returns to the calling activity with request code 1001.
 */
package com.brivirel.weatherradar.billing;

import android.app.*;
import android.content.*;
import android.os.*;
import com.android.vending.billing.*;
import com.brivirel.android.billing.iab.*;
import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.event.*;
import javax.inject.*;
import org.greenrobot.eventbus.*;
import timber.log.*;

@Singleton
public class Billing implements ServiceConnection {
    private final IabClient client;
    private IInAppBillingService service;
    /**
     * Volatile because they are written on the main thread and may be read from any thread.
     */
    private volatile boolean ready, premium;

    @Inject public Billing(Context context) {
        client = new IabClient(context);
        if (client.isIabAvailable(context)) context.bindService(client.createBindIntent(), this, Context.BIND_AUTO_CREATE);
    }

    @Override public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IInAppBillingService.Stub.asInterface(binder);
        MapLayerManager.fetch(() -> client.queryPurchases(service, true), purchases -> {
            ready = true;
            boolean was = premium;
            // Premium means at least one owned purchase. The state event is sticky and posted only
            // when the state changes, while BillingReadyEvent goes out on every connection.
            premium = !purchases.isEmpty();
            EventBus.getDefault().post(new BillingReadyEvent());
            if (premium != was) EventBus.getDefault().postSticky(new PremiumStateEvent(premium));
        });
    }

    @Override public void onServiceDisconnected(ComponentName name) { }
    public boolean isReady() { return ready; }
    public boolean isPremium() { return premium; }
    public SkuDetails skuDetails(String sku) { return ready ? client.querySkuDetail(service, true, sku) : null; }

    public void purchase(Activity a, String sku, String vendor, String source) {
        // Passes 3 as the API version and source as the developer payload; a response code of 0
        // means success.
        Bundle result = service.getBuyIntent(3, a.getPackageName(), sku, "subs", source);
        int code = result.getInt("RESPONSE_CODE");
        try {
            if (code == 0) a.startIntentSenderForResult(((PendingIntent) result.getParcelable("BUY_INTENT")).getIntentSender(), 1001, new Intent(), 0, 0, 0);
            else Timber.w("Purchase of %s not completed: %d", sku, code);
        } catch (Exception e) {
            Timber.w(e);
        }
    }
}
