/*
 * Carries a promo type, its source and an extra string value.
 */
package com.brivirel.weatherradar.event;

public class PromoEvent {
    public final String promoType, source, extra;
    public PromoEvent(String promoType, String source, String extra) { this.promoType = promoType; this.source = source; this.extra = extra; }
}
