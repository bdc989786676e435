/*
 * Loads alerts for the whole globe, limited to the groups chosen in AlertSettings, and turns each
 * JSON object into an Alert.
 */
package com.brivirel.weatherradar.weatherlayer.alerts;

import android.text.*;
import com.brivirel.weatherradar.weather.*;
import java.util.*;
import javax.inject.*;
import org.json.*;

public class AlertStore {
    private final WeatherRepository repository;
    private final AlertSettings alertSettings;
    @Inject public AlertStore(WeatherRepository repository, AlertSettings alertSettings) { this.repository = repository; this.alertSettings = alertSettings; }
    public List<Alert> load() {
        // bbox=-90,-180,90,180 covers every latitude and longitude. Groups {flood, wind} join to
        // groups=flood,wind, in whatever order the set iterates.
        JSONArray a = repository.list("alerts?bbox=-90,-180,90,180&groups=" + TextUtils.join(",", alertSettings.getGroups()));
        List<Alert> alerts = new ArrayList<>();
        // Runs on the calling thread and blocks on the network through WeatherRepository.
        for (int i = 0; i < a.length(); i++) alerts.add(new Alert(a.optJSONObject(i)));
        return alerts;
    }
}
