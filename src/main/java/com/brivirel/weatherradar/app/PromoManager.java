/*
 * Stores whether the promo may show, defaulting to true until set; PermissionRequest turns it off
 * while a permission prompt is open.
 */
package com.brivirel.weatherradar.app;

import android.content.*;
import javax.inject.*;

@Singleton
public class PromoManager {
    private final SharedPreferences prefs;
    @Inject public PromoManager(Context context) { prefs = context.getSharedPreferences("promo", 0); }
    public boolean shouldShow() { return prefs.getBoolean("promo_should_show", true); }
    public void setShouldShow(boolean show) { prefs.edit().putBoolean("promo_should_show", show).apply(); }
}
