/* Stand-in for Google Maps' PolygonOptions. */
package com.google.android.gms.maps.model;

public final class PolygonOptions {
    public PolygonOptions addAll(Iterable<LatLng> points) { return this; }
    public PolygonOptions fillColor(int color) { return this; }
}
