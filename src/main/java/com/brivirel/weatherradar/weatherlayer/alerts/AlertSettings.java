/*
 * Stores the set of alert groups the user wants in the shared settings preferences, defaulting to
 * every group in the alert_groups array resource.
 */
package com.brivirel.weatherradar.weatherlayer.alerts;

import android.content.*;
import com.brivirel.android.sessiontracker.*;
import com.brivirel.weatherradar.settings.*;
import com.weatherlive.radar.pro.android.R;
import java.util.*;
import javax.inject.*;

public class AlertSettings {
    private final SharedPreferences prefs;
    @Inject public AlertSettings(Settings settings) { prefs = settings.getPreferences(); }
    /**
     * Returns a copy, because a set obtained from getStringSet must not be modified; the default
     * applies only when the key is absent.
     */
    public Set<String> getGroups() { return new HashSet<>(prefs.getStringSet("alert_groups", new HashSet<>(Arrays.asList(AppContext.get().getResources().getStringArray(R.array.alert_groups))))); }
    public void setGroups(Set<String> groups) { prefs.edit().putStringSet("alert_groups", groups).apply(); }
}
