/*
 * Parcelable pair of a location and its list of alert strings.
 */
package com.brivirel.weatherradar.weather.data;

import android.os.*;
import java.util.*;

public class LocationInfo implements Parcelable {
    public final InAppLocation location;
    public final ArrayList<String> alerts;
    public LocationInfo(InAppLocation location, ArrayList<String> alerts) { this.location = location; this.alerts = alerts; }
    @Override public int describeContents() { return 0; }
    /**
     * Writes the location's fields inline rather than as a nested parcelable. createFromParcel
     * must therefore read them first with InAppLocation.CREATOR, and only then read the string
     * list.
     */
    @Override public void writeToParcel(Parcel p, int flags) { location.writeToParcel(p, flags); p.writeStringList(alerts); }
    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override public LocationInfo createFromParcel(Parcel p) { return new LocationInfo(InAppLocation.CREATOR.createFromParcel(p), p.createStringArrayList()); }
        @Override public LocationInfo[] newArray(int n) { return new LocationInfo[n]; }
    };
}
