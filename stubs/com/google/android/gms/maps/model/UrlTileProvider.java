/* Stand-in for Google Maps' UrlTileProvider. */
package com.google.android.gms.maps.model;
import java.net.*;

public abstract class UrlTileProvider {
    public UrlTileProvider(int width, int height) {}
    public abstract URL getTileUrl(int x, int y, int zoom);
}
