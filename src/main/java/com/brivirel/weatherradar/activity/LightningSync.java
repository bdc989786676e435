/*
 * Fetches lightning records for a box spanning all latitudes and longitudes, covering the last 30
 * minutes, and calls refresh right after the superclass start.
 */
package com.brivirel.weatherradar.activity;

import com.brivirel.weatherradar.weather.*;
import com.brivirel.weatherradar.weather.refresh.*;
import javax.inject.*;

@Singleton
public class LightningSync extends DataRefresher {
    /**
     * The since value is recomputed on every call as the current time minus 1,800,000 ms.
     */
    @Inject public LightningSync(WeatherRepository repository) { super(() -> repository.list("lightnings?bbox=-90,-180,90,180&since=" + (System.currentTimeMillis() - 1800000))); }
    @Override public void start() { super.start(); refresh(); }
    @Override protected long seconds() { return 60; }
}
