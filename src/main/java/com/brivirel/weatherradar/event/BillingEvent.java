/*
 * A request to buy a SKU, tagged with its source.
 */
package com.brivirel.weatherradar.event;

public class BillingEvent {
    public final String sku, source;
    public BillingEvent(String sku, String source) { this.sku = sku; this.source = source; }
}
