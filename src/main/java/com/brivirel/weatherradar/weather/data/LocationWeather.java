/*
 * Null-safe check that a location exists and already holds weather JSON.
 */
package com.brivirel.weatherradar.weather.data;

public final class LocationWeather {
    public static boolean hasWeather(InAppLocation l) { return l != null && l.getWeatherData() != null; }
}
