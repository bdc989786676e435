/* Stand-in for SmartLocation's OnLocationUpdatedListener. */
package io.nlopez.smartlocation;
import android.location.*;

public interface OnLocationUpdatedListener { void onLocationUpdated(Location location); }
