/* Stand-in for Google Maps' LatLng. */
package com.google.android.gms.maps.model;
import android.os.*;

public final class LatLng implements Parcelable {
    public final double latitude, longitude;
    /**
     * Keeps values as given; Google Maps clamps latitude, wraps longitude.
     */
    public LatLng(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; }
    @Override public boolean equals(Object o) { return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude; }
    @Override public int hashCode() { return 31 * Double.hashCode(latitude) + Double.hashCode(longitude); }
    @Override public void writeToParcel(Parcel p, int flags) {}
    @Override public int describeContents() { return 0; }
}
