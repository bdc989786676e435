/*
 * Latitude/longitude geometry. boundsOf mirrors a corner around a centre to make a rectangle, and
 * contains tests whether a point lies inside a polygon by ray casting.
 */
package com.brivirel.weatherradar.util;

import com.google.android.gms.maps.model.*;
import java.util.*;


public final class GeoUtils {
    public static LatLngBounds boundsOf(LatLng c, LatLng corner) {
        // Centre 10,20 and corner 12,17 give offsets 2 and 3, so the bounds run from 8,17 to
        // 12,23.
        double dLat = Math.abs(corner.latitude - c.latitude), dLon = Math.abs(corner.longitude - c.longitude);
        return new LatLngBounds(new LatLng(c.latitude - dLat, c.longitude - dLon), new LatLng(c.latitude + dLat, c.longitude + dLon));
    }

    public static boolean contains(List<LatLng> polygon, LatLng p) {
        boolean in = false;
        // Each edge from vertex j to i that spans the point's latitude and crosses east of the
        // point flips the result, so an odd number of crossings means inside. j starts at the last
        // vertex, which closes the polygon, and an empty list returns false.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i), b = polygon.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) in = !in;
        }
        return in;
    }
}
