/*
 * Event that RadarLayer posts once a new set of frames for the given overlay type is on the map.
 */
package com.brivirel.weatherradar.layer.overlay.event;

import com.brivirel.weatherradar.layer.overlay.*;

public class OverlayDisplayedEvent {
    public final OverlayType type;
    public OverlayDisplayedEvent(OverlayType type) { this.type = type; }
}
