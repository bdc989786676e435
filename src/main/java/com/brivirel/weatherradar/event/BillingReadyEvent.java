/*
 * Posted by Billing after purchases have been loaded.
 */
package com.brivirel.weatherradar.event;

public class BillingReadyEvent { }
