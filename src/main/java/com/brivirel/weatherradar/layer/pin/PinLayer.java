/*
 * Keeps location pins on the map and drives the weather sheet for them. showLocation places a
 * marker, centres the map and fills the WeatherFragment; it starts a weather update when the
 * location has no data yet and stores the location as the selected one. A long press fetches
 * weather for the pressed point and replaces the previous dropped pin with the result. Markers
 * live in the shared PinOverlayLayer, keyed by location id and tagged with their InAppLocation,
 * and start clears their cached weather whenever location data refreshes.
 */
package com.brivirel.weatherradar.layer.pin;

import android.location.*;
import com.brivirel.android.sessiontracker.*;
import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.analytics.card.*;
import com.brivirel.weatherradar.fragment.weather.*;
import com.brivirel.weatherradar.layer.*;
import com.brivirel.weatherradar.weather.*;
import com.brivirel.weatherradar.weather.data.*;
import com.brivirel.weatherradar.weather.refresh.*;
import com.brivirel.weatherradar.weather.updater.*;
import com.brivirel.weatherradar.weatherlayer.alerts.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import io.reactivex.*;
import io.reactivex.disposables.*;

public class PinLayer {
    private final PinOverlayLayer pins;
    private final MapLayerManager mapLayerManager;
    private final WeatherFragment weatherFragment;
    private final WeatherRepository repository;
    private final WeatherUpdater weatherUpdater;
    private final DataRefresher locationDataRefresher;
    /**
     * Saved selection: showLocation records the location it shows and moveToUserLocation clears
     * it. This decides whether userPinEvents or restoredPinEvents emits.
     */
    private final SavedLocations saved = new SavedLocations(AppContext.get());
    private final CompositeDisposable disposables = new CompositeDisposable();
    private GoogleMap map;
    /**
     * Id of the pin dropped by the latest long press, which is removed when the next long press
     * lands. It is null until the first one.
     */
    private String dropped;
    /**
     * Set by onLocationActivated and onLocationDeactivated. getUserLocation returns null while it
     * is false.
     */
    private boolean tracking;
    public PinLayer(PinOverlayLayer pins, MapLayerManager mapLayerManager, WeatherFragment weatherFragment, WeatherRepository repository, DataRefresher locationDataRefresher, AlertStore alertStore, WeatherUpdater weatherUpdater, CardTracker cardTracker) {
        this.pins = pins;
        this.mapLayerManager = mapLayerManager;
        this.weatherFragment = weatherFragment;
        this.repository = repository;
        this.weatherUpdater = weatherUpdater;
        this.locationDataRefresher = locationDataRefresher;
    }
    public void setMap(GoogleMap map) { this.map = map; }
    /**
     * Clearing the cached weather makes the next showLocation of that pin ask weatherUpdater for
     * fresh data.
     */
    public void start() { disposables.add(locationDataRefresher.updates().subscribe(o -> { for (Marker m : pins.values()) ((InAppLocation) m.getTag()).setWeatherData(null); })); }
    public void stop() { disposables.clear(); }
    public void destroy() { stop(); for (Marker m : pins.values()) m.remove(); pins.clear(); }
    public void showLocation(InAppLocation l, boolean animate) {
        // Without setMap no marker is placed. marker first removes any pin with the same id, so
        // showing a location twice leaves one marker.
        if (map != null) marker(l);
        mapLayerManager.showLocation(l.getLatLng(), MapZoom.defaultZoom());
        weatherFragment.setLocation(l);
        if (l.getWeatherData() == null) weatherUpdater.update(l);
        saved.setSelected(l, false);
    }
    public void removeLocation(String id, boolean animate) { remove(id); }
    /**
     * showLocation runs first so that setAlerts appends to the details it wrote. The updater is
     * cancelled right after showLocation may have started it.
     */
    public void showLocationInfo(LocationInfo info, boolean animate) { showLocation(info.location, animate); weatherUpdater.cancel(); weatherFragment.setAlerts(info.alerts); }
    public void onMapClick(LatLng point) {}
    /**
     * The subscription is kept in disposables, so stop drops a long-press fetch that is still
     * running.
     */
    public void onMapLongClick(LatLng point) { disposables.add(MapLayerManager.fetch(() -> repository.weather(point), l -> { remove(dropped); dropped = l.id; showLocation(l, true); })); }
    public boolean onMarkerClick(Marker marker) {
        // Only markers in this layer count. A false result leaves other markers to their own
        // handlers.
        boolean pin = pins.containsValue(marker);
        if (pin) showLocation((InAppLocation) marker.getTag(), true);
        return pin;
    }
    public void onLocationActivated() { tracking = true; }
    public void onLocationDeactivated() { tracking = false; }
    /**
     * Needs tracking on, a map, and a fix from the map's my-location layer; if any of these is
     * missing, the result is null.
     */
    public LatLng getUserLocation() { Location l = tracking && map != null ? map.getMyLocation() : null; return l == null ? null : new LatLng(l.getLatitude(), l.getLongitude()); }
    public void moveToUserLocation() {
        LatLng p = getUserLocation();
        if (p == null) return;
        mapLayerManager.followLocation(p, MapZoom.defaultZoom());
        // Clears the saved selection, so userPinEvents emits afterwards instead of
        // restoredPinEvents.
        saved.setSelected(null, true);
    }
    public boolean isInBounds(LatLng point) { return map != null && map.getProjection().getVisibleRegion().latLngBounds.contains(point); }
    /**
     * For a given saved state, exactly one of these two methods emits one event: USER with no
     * marker when nothing is saved, or RESTORED with a newly placed marker when something is.
     */
    public Observable<PinSelection> userPinEvents() { return saved.getSelected() == null ? Observable.just(new PinSelection(PinSelection.Source.USER, null)) : Observable.empty(); }
    /**
     * Placing the restored marker uses map directly, so setMap must already have run.
     */
    public Observable<PinSelection> restoredPinEvents() { return saved.getSelected() == null ? Observable.empty() : Observable.just(new PinSelection(PinSelection.Source.RESTORED, marker(saved.getSelected()))); }
    private Marker marker(InAppLocation l) {
        remove(l.id);
        Marker m = map.addMarker(new MarkerOptions().position(l.getLatLng()).title(l.name));
        m.setTag(l);
        pins.put(l.id, m);
        return m;
    }
    private void remove(String id) { Marker m = pins.remove(id); if (m != null) m.remove(); }
}
