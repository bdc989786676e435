/*
 * Immutable snapshot of the map camera's target latitude, longitude and zoom, built from a Maps
 * CameraPosition or from raw values. Settings stores it as comma-separated text.
 */
package com.brivirel.weatherradar.layer.map;

import com.google.android.gms.maps.model.*;

public class CameraState {
    public final double latitude, longitude;
    public final float zoom;
    public CameraState(CameraPosition p) { this(p.target.latitude, p.target.longitude, p.zoom); }
    public CameraState(double latitude, double longitude, float zoom) { this.latitude = latitude; this.longitude = longitude; this.zoom = zoom; }
}
