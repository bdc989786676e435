/*
 * Pairs a request code with extras; SettingsFragment sends 104 with a single boolean flag that
 * names what changed.
 */
package com.brivirel.weatherradar.fragment;

import android.os.*;

public class FragmentResultEvent {
    private final int requestCode;
    private final Bundle extras;
    public FragmentResultEvent(int requestCode, Bundle extras) { this.requestCode = requestCode; this.extras = extras; }
    public int getRequestCode() { return requestCode; }
    public boolean hasExtra(String key) { return extras.containsKey(key); }
    public Bundle getExtras() { return extras; }
}
