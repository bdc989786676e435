/*
 * Applies a current_location_mode extra from an incoming intent to Settings. When the extra is
 * missing, the Single emits false and changes nothing; otherwise it stores the value and emits
 * true. Nothing runs until the Single is subscribed.
 */
package com.brivirel.weatherradar.preferences.location;

import android.content.*;
import com.brivirel.weatherradar.settings.*;
import io.reactivex.*;
import javax.inject.*;

public class LocationPreferences {
    private final Settings settings;
    @Inject public LocationPreferences(Settings settings) { this.settings = settings; }

    public Single<Boolean> processIntent(Intent intent) {
        return Single.fromCallable(() -> {
            if (!intent.hasExtra("current_location_mode")) return false;
            settings.setCurrentLocationMode(intent.getBooleanExtra("current_location_mode", false));
            return true;
        });
    }
}
