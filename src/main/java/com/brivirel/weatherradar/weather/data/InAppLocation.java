/*
 * Parcelable map location identified by its id string, carrying a name, coordinates and an
 * optional raw weather JSON string. Only weatherData can change after construction. Equality and
 * hashing use id alone, so two instances with the same id but different names or weather compare
 * equal. The parcel layout writes the five fields in constructor order, and the creator reads them
 * back in that same order.
 */
package com.brivirel.weatherradar.weather.data;

import android.os.*;
import com.google.android.gms.maps.model.*;

public class InAppLocation implements Parcelable {
    public final String id, name;
    public final double latitude, longitude;
    /**
     * Raw JSON text of the place's weather; null means none has been loaded yet.
     */
    private String weatherData;
    /**
     * Builds a location that has no weather data yet.
     */
    public InAppLocation(String id, String name, double latitude, double longitude) { this(id, name, latitude, longitude, null); }
    public InAppLocation(String id, String name, double latitude, double longitude, String weatherData) { this.id = id; this.name = name; this.latitude = latitude; this.longitude = longitude; this.weatherData = weatherData; }
    public String getId() { return id; }
    public String getWeatherData() { return weatherData; }
    public void setWeatherData(String json) { weatherData = json; }
    public LatLng getLatLng() { return new LatLng(latitude, longitude); }
    /**
     * Compares ids only; name, coordinates and weather data are ignored.
     */
    @Override public boolean equals(Object o) { return o instanceof InAppLocation && id.equals(((InAppLocation) o).id); }
    @Override public int hashCode() { return id.hashCode(); }
    @Override public int describeContents() { return 0; }
    /**
     * The field order here must match the reads in createFromParcel.
     */
    @Override public void writeToParcel(Parcel p, int flags) { p.writeString(id); p.writeString(name); p.writeDouble(latitude); p.writeDouble(longitude); p.writeString(weatherData); }
    public static final Creator<InAppLocation> CREATOR = new Creator<InAppLocation>() {
        @Override public InAppLocation createFromParcel(Parcel p) { return new InAppLocation(p.readString(), p.readString(), p.readDouble(), p.readDouble(), p.readString()); }
        @Override public InAppLocation[] newArray(int n) { return new InAppLocation[n]; }
    };
}
