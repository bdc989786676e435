/*
 * Carries a map position and whether the request came from the user.
 */
package com.brivirel.weatherradar.event;

import com.google.android.gms.maps.model.*;

public class LocationRequestEvent {
    public final LatLng position;
    public final boolean userInitiated;
    public LocationRequestEvent(LatLng position, boolean userInitiated) { this.position = position; this.userInitiated = userInitiated; }
}
