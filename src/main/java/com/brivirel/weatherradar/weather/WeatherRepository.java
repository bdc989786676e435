/*
 * Blocking HTTP client for the backend, whose base URL comes from a string resource. Each call
 * fetches one path, parses the whole body as JSON and casts it to the expected array or object.
 * The network work runs on the calling thread, so it must be called off Android's main thread.
 */
package com.brivirel.weatherradar.weather;

import android.content.*;
import com.brivirel.weatherradar.weather.data.*;
import com.google.android.gms.maps.model.*;
import com.weatherlive.radar.pro.android.R;
import java.net.*;
import java.util.*;
import javax.inject.*;
import org.json.*;

public class WeatherRepository {
    private final String base;
    @Inject public WeatherRepository(Context context) { base = context.getString(R.string.backend_base_url); }
    /**
     * Drops one leading slash, so url("/weather") and url("weather") both give base + "weather";
     * base therefore needs its own trailing slash.
     */
    public String url(String path) { return base + path.replaceFirst("^/", ""); }
    public JSONArray list(String pathAndQuery) { return (JSONArray) get(pathAndQuery); }
    public InAppLocation weather(LatLng p) {
        JSONObject place = (JSONObject) get("weather?lat=" + p.latitude + "&lon=" + p.longitude);
        // The id rounds each coordinate to four decimals. For example, 52.123456 gives
        // Math.round(521234.56) = 521235, then 52.1235, so taps that round alike share an id and
        // compare equal.
        return new InAppLocation("pin:" + Math.round(p.latitude * 1e4) / 1e4 + "," + Math.round(p.longitude * 1e4) / 1e4, place.optString("name"), p.latitude, p.longitude, place.toString());
    }

    private Object get(String path) {
        // The \\A delimiter makes next() return the whole stream as one token, and nextValue then
        // yields a JSONObject or a JSONArray depending on its first character.
        try (Scanner s = new Scanner(new URL(url(path)).openStream(), "UTF-8")) {
            return new JSONTokener(s.useDelimiter("\\A").next()).nextValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
