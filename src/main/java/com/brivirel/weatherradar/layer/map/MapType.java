/*
 * Map styles, each tied to the matching GoogleMap map type constant. Settings stores the
 * constant's name and turns it back into a value with valueOf.
 */
package com.brivirel.weatherradar.layer.map;

import com.google.android.gms.maps.*;

public enum MapType {
    NORMAL(GoogleMap.MAP_TYPE_NORMAL), SATELLITE(GoogleMap.MAP_TYPE_SATELLITE), TERRAIN(GoogleMap.MAP_TYPE_TERRAIN), HYBRID(GoogleMap.MAP_TYPE_HYBRID);
    public final int googleMapType;
    MapType(int googleMapType) { this.googleMapType = googleMapType; }
}
