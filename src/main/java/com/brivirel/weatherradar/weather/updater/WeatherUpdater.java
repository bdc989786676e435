/*
 * Singleton that reloads weather for the location shown in an attached WeatherFragment. update
 * cancels any earlier request, fetches fresh data for the location's coordinates, and applies it
 * only if the fragment still shows that location.
 */
package com.brivirel.weatherradar.weather.updater;

import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.fragment.weather.*;
import com.brivirel.weatherradar.weather.*;
import com.brivirel.weatherradar.weather.data.*;
import io.reactivex.disposables.*;
import javax.inject.*;

@Singleton
public class WeatherUpdater {
    private final WeatherRepository repository;
    private final CompositeDisposable pending = new CompositeDisposable();
    private WeatherFragment fragment;
    @Inject public WeatherUpdater(WeatherRepository repository) { this.repository = repository; }
    public void attach(WeatherFragment fragment) { this.fragment = fragment; }
    /**
     * Copies only the weather JSON into l, so l keeps its own id and name rather than the
     * pin-style id that the repository builds.
     */
    public void update(InAppLocation l) {
        cancel();
        pending.add(MapLayerManager.fetch(() -> repository.weather(l.getLatLng()), fresh -> {
            // Discards results that arrive after the fragment has switched to another location;
            // the match is by id, and nothing is applied while no fragment is attached.
            if (!l.equals(shown())) return;
            l.setWeatherData(fresh.getWeatherData());
            fragment.setLocation(l);
        }));
    }
    public void cancel() { pending.clear(); }
    /**
     * Does nothing until a fragment is attached and is showing a location.
     */
    public void reload() { if (shown() != null) update(shown()); }
    private InAppLocation shown() { return fragment == null ? null : fragment.getLocation(); }
}
