/*
 * Shows the banner container only to non-premium users. It re-reads billing state on init, resume
 * and configuration change, and takes the state from a PremiumStateEvent when one arrives.
 */
package com.brivirel.weatherradar.activity;

import android.view.*;
import com.brivirel.weatherradar.event.*;
import com.weatherlive.radar.pro.android.R;
import javax.inject.*;

public class MapController {
    private final MapActivity activity;
    @Inject public MapController(MapActivity activity) { this.activity = activity; }
    public void init() { apply(activity.billing.isPremium()); }
    public void resume() { init(); }
    public void onConfigurationChanged() { init(); }
    public void onPremiumStateChanged(PremiumStateEvent event) { apply(event.premium); }
    private void apply(boolean premium) { activity.findViewById(R.id.bannerContainer).setVisibility(premium ? View.GONE : View.VISIBLE); }
}
