/*
 * Schedules the launch promotion. start first cancels any pending post. Then, if the promo is due
 * and the user is not premium, it posts a sticky PromoEvent two seconds later on the main looper
 * and marks the promo as no longer due. stop cancels a pending post, and a premium change to true
 * turns the promo off.
 */
package com.brivirel.weatherradar.promo;

import android.os.*;
import com.brivirel.weatherradar.app.*;
import com.brivirel.weatherradar.billing.*;
import com.brivirel.weatherradar.event.*;
import javax.inject.*;
import org.greenrobot.eventbus.*;

public class PromoTracker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PromoManager promoManager;
    private final Billing billing;

    @Inject public PromoTracker(PromoManager promoManager, Billing billing) {
        this.promoManager = promoManager;
        this.billing = billing;
    }

    public void start() {
        stop();
        if (promoManager.shouldShow() && !billing.isPremium()) handler.postDelayed(this::showPromo, 2000);
    }

    /**
     * Marked as not due right after posting, so later calls to start do not schedule it again.
     */
    private void showPromo() {
        EventBus.getDefault().postSticky(new PromoEvent("launch", "Launch", null));
        promoManager.setShouldShow(false);
    }

    public void stop() { handler.removeCallbacksAndMessages(null); }
    public void onPremiumStateChanged(PremiumStateEvent e) { if (e.premium) promoManager.setShouldShow(false); }
}
