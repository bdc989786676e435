/* Stand-in for SmartLocation over LocationManager's GPS. */
package io.nlopez.smartlocation;
import android.content.*;
import android.location.*;

public class SmartLocation {
    private static LocationListener active;
    private final LocationManager manager;
    private SmartLocation(Context context) { manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); }
    public static SmartLocation with(Context context) { return new SmartLocation(context); }
    public LocationControl location() { return new LocationControl(); }

    public class LocationControl {
        public Location getLastLocation() { return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER); }
        /**
         * Listens to GPS alone, with zero time and distance limits, rather than SmartLocation's
         * configured provider.
         */
        public void start(OnLocationUpdatedListener listener) { stop(); manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, active = listener::onLocationUpdated); }
        public void stop() { if (active != null) manager.removeUpdates(active); active = null; }
    }
}
