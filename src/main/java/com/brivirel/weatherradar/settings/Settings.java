/*
 * Typed wrapper over the private "settings" SharedPreferences file. Camera state and last location
 * are stored as comma-separated numbers and parsed back; map and overlay types are stored as enum
 * names. Each setter writes with apply, so readers of these preferences see the change at once
 * while the disk write happens in the background, and SettingsChanges is notified.
 */
package com.brivirel.weatherradar.settings;

import android.content.*;
import android.location.*;
import com.brivirel.weatherradar.layer.map.*;
import com.brivirel.weatherradar.layer.overlay.*;
import com.google.android.gms.maps.model.*;
import javax.inject.*;

@Singleton
public class Settings {
    private final SharedPreferences prefs;
    @Inject public Settings(Context context) { prefs = context.getSharedPreferences("settings", 0); }
    public SharedPreferences getPreferences() { return prefs; }
    /**
     * A missing key gives fewer parts than a reader needs, so getCameraState and getLastLocation
     * return null.
     */
    private String[] parts(String key) { return prefs.getString(key, "").split(","); }
    private boolean flag(String key) { return prefs.getBoolean(key, false); }
    private void put(String key, String value) { prefs.edit().putString(key, value).apply(); }
    private void put(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }

    public CameraState getCameraState() {
        String[] v = parts("camera");
        // Stored as lat,lng,zoom: 51.5,-0.12,10.0 gives a camera at 51.5, -0.12 with zoom 10.
        return v.length < 3 ? null : new CameraState(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Float.parseFloat(v[2]));
    }

    public void setCameraState(CameraState c) { put("camera", c.latitude + "," + c.longitude + "," + c.zoom); }

    public LatLng getLastLocation() {
        String[] v = parts("last_location");
        return v.length < 2 ? null : new LatLng(Double.parseDouble(v[0]), Double.parseDouble(v[1]));
    }

    /**
     * A null location stores null, which SharedPreferences treats as removing the key, so
     * getLastLocation then returns null.
     */
    public void setLastLocation(Location l) { put("last_location", l == null ? null : l.getLatitude() + "," + l.getLongitude()); }
    /**
     * The stored text must be the exact name of a MapType constant, or valueOf throws.
     */
    public MapType getMapType() { return MapType.valueOf(prefs.getString("map_type", "NORMAL")); }
    public void setMapType(MapType t) { put("map_type", t.name()); }
    public OverlayType getOverlayType() { return OverlayType.valueOf(prefs.getString("overlay_type", "RADAR")); }
    public void setOverlayType(OverlayType t) { put("overlay_type", t.name()); }
    public boolean isCurrentLocationMode() { return flag("current_location_mode"); }
    public void setCurrentLocationMode(boolean on) { put("current_location_mode", on); }
    public boolean isHurricaneTrackerEnabled() { return flag("hurricane_tracker"); }
    public void setHurricaneTrackerEnabled(boolean on) { put("hurricane_tracker", on); }
    public boolean isLightningTrackerEnabled() { return flag("lightning_tracker"); }
    public void setLightningTrackerEnabled(boolean on) { put("lightning_tracker", on); }
    public boolean isPrivacyAccepted() { return flag("privacy_accepted"); }
    public void setPrivacyAccepted(boolean on) { put("privacy_accepted", on); }
    /**
     * Unlike the other flags, the legend is on by default when it has never been set.
     */
    public boolean isLegendEnabled() { return prefs.getBoolean("legend", true); }
    public void setLegendEnabled(boolean on) { put("legend", on); }
}
