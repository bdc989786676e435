/*
 * Map zoom levels: a fixed default of 10, and a follow zoom that raises the current zoom to at
 * least 12.
 */
package com.brivirel.weatherradar.layer;

public final class MapZoom {
    public static float defaultZoom() { return 10f; }
    public static float followZoom(float current) { return Math.max(current, 12f); }
}
