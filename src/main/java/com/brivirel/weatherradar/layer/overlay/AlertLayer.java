/*
 * Draws weather alert polygons on the map and opens an alert's details when it is tapped. resume
 * subscribes to the alert refresher and asks for a refresh. Each update replaces the alert list
 * and redraws: onCameraChanged clears every drawn polygon and draws the alerts that have a vertex
 * in the visible region. pause drops the subscription. onMapClick tests every alert, not only the
 * drawn ones, with GeoUtils.contains.
 */
package com.brivirel.weatherradar.layer.overlay;

import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.fragment.weather.*;
import com.brivirel.weatherradar.util.*;
import com.brivirel.weatherradar.weather.refresh.*;
import com.brivirel.weatherradar.weatherlayer.alerts.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import io.reactivex.disposables.*;
import java.util.*;

public class AlertLayer {
    private final GoogleMap map;
    private final WeatherFragment weatherFragment;
    private final DataRefresher alertDataRefresher;
    private final List<Polygon> polygons = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private List<Alert> alerts = new ArrayList<>();
    public AlertLayer(GoogleMap map, WeatherFragment weatherFragment, MapLayerManager mapLayerManager, DataRefresher alertDataRefresher) { this.map = map; this.weatherFragment = weatherFragment; this.alertDataRefresher = alertDataRefresher; }
    public void resume() {
        // The refresher emits untyped values, which are cast to an alert list. The redraw passes
        // null because onCameraChanged reads the visible region from the map, not from its
        // argument.
        disposables.add(alertDataRefresher.updates().subscribe(o -> { alerts = (List<Alert>) o; onCameraChanged(null); }));
        alertDataRefresher.refresh();
    }
    public void pause() { disposables.clear(); }
    public void destroy() { for (Polygon p : polygons) p.remove(); polygons.clear(); }
    public void reloadAlertGroups() { alertDataRefresher.refresh(); }
    public void onCameraChanged(CameraPosition position) {
        destroy();
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        // An alert is drawn once, at its first vertex inside the bounds. An alert whose area
        // covers the whole view but has no vertex in it is not drawn.
        for (Alert a : alerts) for (LatLng v : a.polygon) if (bounds.contains(v)) {
            polygons.add(map.addPolygon(new PolygonOptions().addAll(a.polygon).fillColor(0x55FF5722)));
            break;
        }
    }

    public boolean onMapClick(LatLng point) {
        for (Alert a : alerts) if (GeoUtils.contains(a.polygon, point)) {
            weatherFragment.showAlert(a);
            return true;
        }
        return false;
    }
}
