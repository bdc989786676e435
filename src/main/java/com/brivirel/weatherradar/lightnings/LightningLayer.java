/*
 * Lightning strike markers kept in step with LightningSync. start subscribes to its updates; each
 * update replaces the strike array and redraws. A camera move redraws the cached strikes once init
 * has supplied the map. Clicking one of its markers only redraws, which refreshes every age label.
 */
package com.brivirel.weatherradar.lightnings;

import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.fragment.weather.*;
import com.brivirel.weatherradar.weatherlayer.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import javax.inject.*;
import org.json.*;

public class LightningLayer extends MarkerLayer {
    private final LightningSync sync;
    private JSONArray strikes = new JSONArray();
    @Inject public LightningLayer(LightningSync sync) { super(null, null); this.sync = sync; }
    public void init(GoogleMap map, WeatherFragment weatherFragment) { this.map = map; onCameraChanged(); }
    @Override public void start() { disposables.add(sync.updates().subscribe(s -> { strikes = (JSONArray) s; onCameraChanged(); })); }
    @Override public void onCameraChanged() { if (map != null) draw(strikes); }
    public void onMarkerClick(Marker marker) { if (markers.contains(marker)) onCameraChanged(); }
    /**
     * Age is whole minutes since the strike's time in epoch milliseconds: a strike 150000 ms old
     * reads 2 minutes ago.
     */
    @Override protected MarkerOptions options(JSONObject strike) { return new MarkerOptions().title("Lightning").snippet((System.currentTimeMillis() - strike.optLong("time")) / 60000 + " minutes ago"); }
}
