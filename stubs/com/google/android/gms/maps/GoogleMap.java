/* Stand-in for Google Maps' GoogleMap; draws nothing. */
package com.google.android.gms.maps;
import android.location.*;
import android.os.*;
import android.view.*;
import com.google.android.gms.maps.model.*;
import java.util.*;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<TileOverlay> overlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    /**
     * Starts at 0; Google Maps starts at MAP_TYPE_NORMAL.
     */
    private int mapType;
    private OnCameraIdleListener idle;
    private LocationSource source, active;
    private Location myLocation;
    GoogleMap(View view) { this.view = view; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { idle = l; }
    /**
     * These three drop the listener, so taps never reach app code, unlike Google Maps.
     */
    public void setOnMapClickListener(OnMapClickListener l) {}
    public void setOnMapLongClickListener(OnMapLongClickListener l) {}
    public void setOnMarkerClickListener(OnMarkerClickListener l) {}

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(view);
        new Handler(Looper.getMainLooper()).post(() -> { if (idle != null) idle.onCameraIdle(); });
    }

    /**
     * Jumps at once with no animation, unlike Google Maps.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }
    public CameraPosition getCameraPosition() { return camera; }
    public void setMapType(int type) { mapType = type; }
    public int getMapType() { return mapType; }
    public void setLocationSource(LocationSource s) { source = s; }

    /**
     * No location permission check; Google Maps throws SecurityException without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (active != null) active.deactivate();
        active = enabled ? source : null;
        if (active != null) active.activate(l -> myLocation = l);
    }

    public boolean isMyLocationEnabled() { return active != null; }
    public Location getMyLocation() { return myLocation; }
    public UiSettings getUiSettings() { return new UiSettings(); }
    public Projection getProjection() { return new Projection(); }
    public void clear() { markers.clear(); polygons.clear(); overlays.clear(); }
    public Marker addMarker(MarkerOptions o) { return new Marker(o, markers); }
    public Polygon addPolygon(PolygonOptions o) { return new Polygon(polygons); }
    public TileOverlay addTileOverlay(TileOverlayOptions o) { return new TileOverlay(o, overlays); }
    /**
     * Google Maps has no getters for markers, polygons or tile overlays; these serve tests.
     */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polygon> getPolygons() { return polygons; }
    public List<TileOverlay> getTileOverlays() { return overlays; }

    static double worldFraction(View v, boolean width, int padding) {
        return ((v.getWidth() == 0 ? 256 : width ? v.getWidth() : v.getHeight()) - 2 * padding) / (256 * v.getResources().getDisplayMetrics().density);
    }

    public final class Projection {
        public VisibleRegion getVisibleRegion() {
            double scale = Math.pow(2, camera.zoom) / 180, w = worldFraction(view, true, 0) / scale, h = worldFraction(view, false, 0) / scale * Math.cos(Math.toRadians(camera.target.latitude));
            return new VisibleRegion(new LatLngBounds(new LatLng(camera.target.latitude - h, camera.target.longitude - w), new LatLng(camera.target.latitude + h, camera.target.longitude + w)));
        }
    }

    public static final class VisibleRegion {
        public final LatLngBounds latLngBounds;
        VisibleRegion(LatLngBounds b) { latLngBounds = b; }
    }
}
