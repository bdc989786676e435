/*
 * Writes event names and push identifiers to the log under the Analytics tag.
 */
package com.brivirel.weatherradar.analytics;

import com.brivirel.android.event.manual.*;
import timber.log.*;

public final class Analytics {
    public static void track(ManualEvent e) { Timber.tag("Analytics").i("%s", e.getName()); }
    public static void trackPush(String pk) { Timber.tag("Analytics").i("Push %s", pk); }
}
