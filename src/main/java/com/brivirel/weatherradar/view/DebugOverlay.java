/*
 * Shows the given view only in debuggable builds, by testing the application's FLAG_DEBUGGABLE
 * bit; otherwise the view is GONE and takes no layout space.
 */
package com.brivirel.weatherradar.view;

import android.content.pm.*;
import android.widget.*;

public class DebugOverlay {
    public static void attach(TextView view) { view.setVisibility((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? TextView.VISIBLE : TextView.GONE); }
}
