/*
 * Reads the orientation_unlocked flag from resources; each getInstance call returns a new,
 * stateless object.
 */
package com.brivirel.weatherradar.config;

import com.brivirel.android.sessiontracker.*;
import com.weatherlive.radar.pro.android.R;

public class AppConfig {
    public static AppConfig getInstance() { return new AppConfig(); }
    public boolean isOrientationUnlocked() { return AppContext.get().getResources().getBoolean(R.bool.orientation_unlocked); }
}
