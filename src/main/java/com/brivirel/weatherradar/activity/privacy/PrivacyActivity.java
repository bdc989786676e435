/*
 * Gates the app on a stored privacy acceptance. showIfNeeded launches this screen and returns true
 * only when acceptance is not yet stored; accepting stores the flag, opens MapActivity and closes
 * this screen.
 */
package com.brivirel.weatherradar.activity.privacy;

import android.app.*;
import android.content.*;
import android.os.*;
import android.support.v7.app.*;
import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.settings.*;
import com.weatherlive.radar.pro.android.R;

public class PrivacyActivity extends AppCompatActivity {
    public static boolean showIfNeeded(Activity activity) { if (new Settings(activity).isPrivacyAccepted()) return false; activity.startActivity(new Intent(activity, PrivacyActivity.class)); return true; }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.accept).setOnClickListener(v -> {
            // Stored first, so later showIfNeeded calls return false.
            new Settings(this).setPrivacyAccepted(true);
            startActivity(new Intent(this, MapActivity.class));
            finish();
        });
    }
}
