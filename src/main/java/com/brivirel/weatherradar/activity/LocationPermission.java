/*
 * Reports whether fine location has been granted; coarse-only access counts as not granted.
 */
package com.brivirel.weatherradar.activity;

import android.*;
import android.content.*;
import android.content.pm.*;
import android.support.v4.content.*;

public final class LocationPermission {
    public static boolean isGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
