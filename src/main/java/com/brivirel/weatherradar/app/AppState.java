/*
 * Holds the first-launch state and checks the event bus for pending purchase or promo actions.
 */
package com.brivirel.weatherradar.app;

import android.content.*;
import com.brivirel.weatherradar.event.*;
import javax.inject.*;
import org.greenrobot.eventbus.*;

@Singleton
public class AppState {
    private final boolean firstLaunch;

    @Inject public AppState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app", 0);
        // Read before the flag is written; because the class is a singleton, the value stays true
        // for the rest of the first run's process.
        firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
    }

    public boolean isFirstLaunch() { return firstLaunch; }

    public boolean hasPendingAction() {
        EventBus bus = EventBus.getDefault();
        return bus.getStickyEvent(BillingEvent.class) != null || bus.getStickyEvent(GetPremiumEvent.class) != null || bus.getStickyEvent(PromoEvent.class) != null;
    }
}
