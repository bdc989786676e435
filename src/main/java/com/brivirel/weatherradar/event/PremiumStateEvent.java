/*
 * Carries the new premium state; Billing posts it as sticky.
 */
package com.brivirel.weatherradar.event;

public class PremiumStateEvent {
    public final boolean premium;
    public PremiumStateEvent(boolean premium) { this.premium = premium; }
}
