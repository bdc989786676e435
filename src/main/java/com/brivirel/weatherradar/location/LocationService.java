/*
 * Watches whether location providers are on. start registers this receiver for provider changes
 * and may open the system location settings with request 2001. It does so once per process, only
 * when permission is granted and both GPS and network providers are off, and it then marks itself
 * resolving until onActivityResult or reset clears the flag. Each provider change that leaves both
 * providers off posts LocationDisabledEvent. stop unregisters the receiver, so each start needs a
 * matching stop.
 */
package com.brivirel.weatherradar.location;

import android.content.*;
import android.location.*;
import android.provider.*;
import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.event.*;
import javax.inject.*;
import org.greenrobot.eventbus.*;

public class LocationService extends BroadcastReceiver {
    /**
     * Static, so the settings screen is offered at most once per process, even across new activity
     * instances.
     */
    private static boolean asked;
    private final MapActivity activity;
    private boolean resolving;
    @Inject public LocationService(MapActivity activity) { this.activity = activity; }

    private boolean providersOff() {
        LocationManager m = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return !m.isProviderEnabled(LocationManager.GPS_PROVIDER) && !m.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override public void onReceive(Context context, Intent intent) { if (providersOff()) EventBus.getDefault().post(new LocationDisabledEvent()); }

    public void start() {
        activity.registerReceiver(this, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Registration happens before this early return, so stop is still needed even when no
        // prompt was shown.
        if (asked || !isPermissionGranted(activity) || !providersOff()) return;
        asked = resolving = true;
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2001);
    }

    public void stop() { activity.unregisterReceiver(this); }
    public void reset() { resolving = false; }
    public boolean isResolving() { return resolving; }
    public boolean isPermissionGranted(Context context) { return LocationPermission.isGranted(context); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { if (requestCode == 2001) resolving = false; }
}
