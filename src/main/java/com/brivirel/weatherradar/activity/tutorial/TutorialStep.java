/*
 * Persists a shown flag for each step under the constant's name, so renaming a constant resets its
 * flag; AppContext must already be set.
 */
package com.brivirel.weatherradar.activity.tutorial;

import android.content.*;
import com.brivirel.android.sessiontracker.*;

public enum TutorialStep {
    DETAILED_WEATHER;
    public void markShown() { prefs().edit().putBoolean(name(), true).apply(); }
    public boolean isShown() { return prefs().getBoolean(name(), false); }
    private static SharedPreferences prefs() { return AppContext.get().getSharedPreferences("tutorial", Context.MODE_PRIVATE); }
}
