/*
 * Result of picking the initial pin. USER carries no marker; RESTORED carries the marker PinLayer
 * placed for the saved location.
 */
package com.brivirel.weatherradar.layer.pin;

import com.google.android.gms.maps.model.*;

public class PinSelection {
    public enum Source { USER, RESTORED }
    public final Source source;
    public final Marker marker;
    public PinSelection(Source source, Marker marker) { this.source = source; this.marker = marker; }
}
