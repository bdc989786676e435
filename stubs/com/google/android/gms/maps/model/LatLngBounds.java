/* Stand-in for Google Maps' LatLngBounds (no antimeridian). */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest, northeast;
    /**
     * Unchecked; Google Maps rejects south above north.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) { this.southwest = southwest; this.northeast = northeast; }
    public boolean contains(LatLng p) { return p.latitude >= southwest.latitude && p.latitude <= northeast.latitude && p.longitude >= southwest.longitude && p.longitude <= northeast.longitude; }
}
