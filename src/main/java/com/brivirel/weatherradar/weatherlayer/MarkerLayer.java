/*
 * Base class for map layers that fetch JSON items for the visible region from one backend endpoint
 * and show each item as a marker. A subclass sets map and supplies the marker options.
 * onCameraChanged builds a bbox query, cancels earlier work and starts a fetch, and draw replaces
 * all markers with those of the response.
 */
package com.brivirel.weatherradar.weatherlayer;

import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.weather.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import io.reactivex.disposables.*;
import java.util.*;
import org.json.*;

public abstract class MarkerLayer {
    /**
     * Markers currently on the map; draw rebuilds this list on each response.
     */
    protected final List<Marker> markers = new ArrayList<>();
    protected final CompositeDisposable disposables = new CompositeDisposable();
    private final String kind;
    private final WeatherRepository repository;
    /**
     * Null until a subclass assigns it; onCameraChanged does nothing before then.
     */
    protected GoogleMap map;
    protected MarkerLayer(String kind, WeatherRepository repository) { this.kind = kind; this.repository = repository; }
    public void start() { onCameraChanged(); }
    public void stop() { disposables.clear(); }
    public void onCameraChanged() {
        if (map == null) return;
        LatLngBounds b = map.getProjection().getVisibleRegion().latLngBounds;
        // The bbox order is south, west, north, east, for example places?bbox=52.3,13.0,52.7,13.8
        // for a view around Berlin.
        String path = kind + "?bbox=" + b.southwest.latitude + "," + b.southwest.longitude + "," + b.northeast.latitude + "," + b.northeast.longitude;
        // Disposes the previous fetch's Disposable before adding the new one, so only the latest
        // request is held.
        stop();
        disposables.add(MapLayerManager.fetch(() -> repository.list(path), this::draw));
    }
    protected abstract MarkerOptions options(JSONObject item);
    protected void draw(JSONArray items) {
        // Removes every earlier marker first, so the map shows only this response.
        for (Marker m : markers) m.remove();
        markers.clear();
        // The bounds are read again here because the camera may have moved since the request was
        // made; items outside them are skipped.
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            LatLng position = new LatLng(item.optDouble("lat"), item.optDouble("lon"));
            if (!bounds.contains(position)) continue;
            Marker m = map.addMarker(options(item).position(position));
            // Keeps the JSON item as the marker's tag so click handlers can read it back.
            m.setTag(item);
            markers.add(m);
        }
    }
}
