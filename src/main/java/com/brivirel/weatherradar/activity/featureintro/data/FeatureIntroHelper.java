/*
 * Records, per feature key, whether its intro has been shown, and keeps a one-shot deferral flag.
 */
package com.brivirel.weatherradar.activity.featureintro.data;

import android.content.*;
import com.weatherlive.radar.pro.android.R;
import java.util.*;
import javax.inject.*;

public class FeatureIntroHelper {
    private final SharedPreferences prefs;
    private final String[] keys;
    @Inject public FeatureIntroHelper(Context context) { prefs = context.getSharedPreferences("feature_intro", Context.MODE_PRIVATE); keys = context.getResources().getStringArray(R.array.feature_intro_keys); }
    public ArrayList<String> getPendingFeatures() {
        ArrayList<String> pending = new ArrayList<>();
        // A deferral skips exactly one check: the flag is cleared and an empty list is returned,
        // so the next call lists every unshown key.
        if (prefs.getBoolean("deferred", false)) setDeferred(false);
        else for (String key : keys) if (!prefs.getBoolean(key, false)) pending.add(key);
        return pending;
    }
    public void setDeferred(boolean deferred) { prefs.edit().putBoolean("deferred", deferred).apply(); }
    public void markShown(List<String> features) {
        SharedPreferences.Editor editor = prefs.edit();
        // All the keys go into one editor and are applied together.
        for (String feature : features) editor.putBoolean(feature, true);
        editor.apply();
    }
}
