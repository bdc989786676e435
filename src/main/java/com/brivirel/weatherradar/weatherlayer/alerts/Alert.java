/*
 * Weather alert parsed from one JSON object: a title, a description and a polygon of coordinate
 * pairs.
 */
package com.brivirel.weatherradar.weatherlayer.alerts;

import com.google.android.gms.maps.model.*;
import java.util.*;
import org.json.*;

public class Alert {
    public final String title, description;
    public final List<LatLng> polygon = new ArrayList<>();
    public Alert(JSONObject o) {
        title = o.optString("title");
        description = o.optString("description");
        JSONArray points = o.optJSONArray("polygon");
        // Each point is a [latitude, longitude] array; a missing number becomes NaN through
        // optDouble.
        for (int i = 0; i < points.length(); i++) polygon.add(new LatLng(points.optJSONArray(i).optDouble(0), points.optJSONArray(i).optDouble(1)));
    }
}
