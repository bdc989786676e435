/*
 * Routes the settings menu item and the hardware menu key to the settings sheet, opened at its
 * first section; each handler returns true only when it acted.
 */
package com.brivirel.weatherradar.activity;

import android.view.*;
import com.brivirel.weatherradar.fragment.*;
import com.weatherlive.radar.pro.android.R;
import javax.inject.*;

public class MenuHandler {
    private final MapActivity activity;
    @Inject public MenuHandler(MapActivity activity) { this.activity = activity; }
    public boolean onCreateOptionsMenu(Menu menu) { menu.add(0, R.id.action_settings, 0, "Settings"); return true; }
    /**
     * Short-circuit: showSettings runs only for the settings item.
     */
    public boolean onOptionsItemSelected(MenuItem item) { return item.getItemId() == R.id.action_settings && showSettings(); }
    public boolean onKeyUp(int keyCode, KeyEvent event) { return keyCode == KeyEvent.KEYCODE_MENU && showSettings(); }
    private boolean showSettings() { SettingsFragment.show(activity.getSupportFragmentManager(), 0); return true; }
}
