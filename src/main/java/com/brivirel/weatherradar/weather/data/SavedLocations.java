/*
 * Persists a single selected location in a private preferences file as a JSON array of id, name,
 * latitude and longitude; weather data is not stored.
 */
package com.brivirel.weatherradar.weather.data;

import android.content.*;
import java.util.*;
import javax.inject.*;
import org.json.*;

public class SavedLocations {
    private final SharedPreferences prefs;
    @Inject public SavedLocations(Context context) { prefs = context.getSharedPreferences("saved_locations", Context.MODE_PRIVATE); }
    /**
     * A null location, or user set to true, stores null, which SharedPreferences treats as
     * removing the entry.
     */
    public void setSelected(InAppLocation l, boolean user) { prefs.edit().putString("selected", l == null || user ? null : new JSONArray(Arrays.asList(l.id, l.name, l.latitude, l.longitude)).toString()).apply(); }
    public InAppLocation getSelected() {
        try {
            JSONArray a = new JSONArray(prefs.getString("selected", null));
            return new InAppLocation(a.getString(0), a.getString(1), a.getDouble(2), a.getDouble(3));
        } catch (Exception e) {
            // Any exception while reading or parsing the stored array yields null instead of a
            // location.
            return null;
        }
    }
}
