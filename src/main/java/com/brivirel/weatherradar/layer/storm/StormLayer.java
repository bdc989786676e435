/*
 * Storm markers handled through MarkerLayer under the "storms" key. Each marker shows the storm's
 * name and category. Clicking one of this layer's markers shows the storm, read from the marker's
 * JSON tag, in the weather sheet. destroy stops updates and draws an empty array to clear the map.
 */
package com.brivirel.weatherradar.layer.storm;

import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.fragment.weather.*;
import com.brivirel.weatherradar.weather.*;
import com.brivirel.weatherradar.weatherlayer.*;
import com.brivirel.weatherradar.weatherlayer.alerts.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import org.json.*;

public class StormLayer extends MarkerLayer {
    private final WeatherFragment weatherFragment;
    public StormLayer(MapActivity activity, GoogleMap map, AlertSettings alertSettings, MapLayerManager mapLayerManager, WeatherFragment weatherFragment) { super("storms", new WeatherRepository(activity)); this.map = map; this.weatherFragment = weatherFragment; }
    public void destroy() { stop(); draw(new JSONArray()); }
    public void onMarkerClick(Marker marker) { if (markers.contains(marker)) weatherFragment.showStorm((JSONObject) marker.getTag()); }
    /**
     * For a storm named Alpha with category 4, the marker reads Alpha with the snippet Category 4.
     */
    @Override protected MarkerOptions options(JSONObject storm) { return new MarkerOptions().title(storm.optString("name")).snippet("Category " + storm.optInt("category")); }
}
