/* Stand-in for Google Maps' UiSettings. */
package com.google.android.gms.maps;

/**
 * Setters ignore their argument; Google Maps applies them.
 */
public final class UiSettings {
    public void setCompassEnabled(boolean on) {}
    public void setMapToolbarEnabled(boolean on) {}
    public void setMyLocationButtonEnabled(boolean on) {}
    public void setRotateGesturesEnabled(boolean on) {}
    public void setTiltGesturesEnabled(boolean on) {}
}
