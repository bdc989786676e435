/*
 * Marker interface with no methods; implementing it adds no behaviour on its own.
 */
package com.brivirel.weatherradar.location;

public interface LocationStatusListener { }
