/*
 * Logs a throwable at error level through Timber.
 */
package com.brivirel.weatherradar.analytics;

import timber.log.*;

public final class CrashReporter {
    public static void report(Throwable t) { Timber.e(t); }
}
