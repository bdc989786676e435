/*
 * Requests location permissions and passes PermissionRequest whether the first of them, fine
 * location, was granted, then closes.
 */
package com.brivirel.weatherradar.event.permission;

import android.*;
import android.app.*;
import android.content.pm.*;
import android.os.*;

public class PermissionActivity extends Activity {
    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Requests only on a fresh create, so recreating the activity does not prompt again.
        if (state == null) requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // A cancelled request gives empty results, which are reported as denied.
        PermissionRequest.onResult(results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED);
        finish();
    }
}
