/*
 * Weather overlays the radar layer can show. key picks frames in the repository's frames query,
 * titleRes names the overlay, and legendRes is the drawable LegendView displays. Settings stores
 * the constant's name.
 */
package com.brivirel.weatherradar.layer.overlay;

import com.weatherlive.radar.pro.android.R;

public enum OverlayType {
    RADAR("radar", R.string.overlay_radar, R.drawable.legend_radar),
    SATELLITE("satellite", R.string.overlay_satellite, R.drawable.legend_satellite),
    TEMPERATURE("temperature", R.string.overlay_temperature, R.drawable.legend_temperature);
    public final String key;
    public final int titleRes, legendRes;
    OverlayType(String key, int titleRes, int legendRes) { this.key = key; this.titleRes = titleRes; this.legendRes = legendRes; }
}
