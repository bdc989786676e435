/*
 * Broadcasts location on/off to the app's own receivers. The action is the package name plus
 * .WIDGET_LOCATION, it is limited to this package, and it carries an enabled extra.
 */
package com.brivirel.weatherradar.location;

import android.content.*;
import javax.inject.*;

public class WidgetUpdater {
    @Inject public WidgetUpdater() { }
    public void onLocationEnabled(Context context) { send(context, true); }
    public void onLocationDisabled(Context context) { send(context, false); }

    private static void send(Context c, boolean enabled) {
        c.sendBroadcast(new Intent(c.getPackageName() + ".WIDGET_LOCATION").setPackage(c.getPackageName()).putExtra("enabled", enabled));
    }
}
