/* Stand-in for Google Maps' CameraUpdateFactory. */
package com.google.android.gms.maps;
import com.google.android.gms.maps.model.*;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) { return view -> new CameraPosition(target, zoom); }

    /**
     * A zero-size view falls back to 256 pixels here; Google Maps throws instead.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds b, int padding) {
        return view -> {
            LatLng center = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2, (b.southwest.longitude + b.northeast.longitude) / 2);
            double scale = Math.min(GoogleMap.worldFraction(view, true, padding) / (b.northeast.longitude - b.southwest.longitude),
                    GoogleMap.worldFraction(view, false, padding) * Math.cos(Math.toRadians(center.latitude)) / (b.northeast.latitude - b.southwest.latitude)) * 360;
            return new CameraPosition(center, (float) (Math.log(scale) / Math.log(2)));
        };
    }
}
