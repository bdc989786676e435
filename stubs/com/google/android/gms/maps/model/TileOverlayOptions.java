/* Stand-in for Google Maps' TileOverlayOptions. */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    boolean visible = true;
    /**
     * Drops the provider Google Maps loads tiles from.
     */
    public TileOverlayOptions tileProvider(UrlTileProvider p) { return this; }
    public TileOverlayOptions visible(boolean v) { visible = v; return this; }
}
