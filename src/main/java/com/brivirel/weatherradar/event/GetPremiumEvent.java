/*
 * Carries the source and screen of a get-premium request.
 */
package com.brivirel.weatherradar.event;

public class GetPremiumEvent {
    public final String source, screen;
    public GetPremiumEvent(String source, String screen) { this.source = source; this.screen = screen; }
}
