/*
 * Marker layer for the places endpoint. Each place becomes a marker titled with its name and
 * carrying a temperature snippet, and tapping one opens that place on the pin layer.
 */
package com.brivirel.weatherradar.weatherlayer;

import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.fragment.weather.*;
import com.brivirel.weatherradar.layer.pin.*;
import com.brivirel.weatherradar.weather.*;
import com.brivirel.weatherradar.weather.data.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import javax.inject.*;
import org.json.*;

public class WeatherLayerController extends MarkerLayer {
    private PinLayer pinLayer;
    @Inject public WeatherLayerController(WeatherRepository repository) { super("places", repository); }
    /**
     * Must run before start, since map is null until here; it also triggers the first fetch.
     */
    public void init(GoogleMap map, PinLayer pinLayer, WeatherFragment weatherFragment, MapLayerManager mapLayerManager) { this.map = map; this.pinLayer = pinLayer; onCameraChanged(); }
    public boolean onMarkerClick(Marker marker, boolean animate) {
        // Returns false for markers of other layers, so the caller can pass the click on.
        if (!markers.contains(marker)) return false;
        JSONObject p = (JSONObject) marker.getTag();
        // The tag's JSON supplies the location's id, name and coordinates, and the whole object
        // becomes its weather data string.
        pinLayer.showLocation(new InAppLocation(p.optString("id"), p.optString("name"), p.optDouble("lat"), p.optDouble("lon"), p.toString()), animate);
        return true;
    }
    /**
     * opt returns null for a missing temperature, so the snippet then reads null°; a temperature
     * of 21 gives 21°.
     */
    @Override protected MarkerOptions options(JSONObject place) { return new MarkerOptions().title(place.optString("name")).snippet(place.opt("temperature") + "°"); }
}
