/* Stand-in for Google Maps' SupportMapFragment. */
package com.google.android.gms.maps;
import android.os.*;
import android.support.v4.app.*;
import android.view.*;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) { return (map = new GoogleMap(new View(inflater.getContext()))).view; }
    /**
     * Runs with a null map if no view exists yet; Google Maps waits.
     */
    public void getMapAsync(OnMapReadyCallback callback) { new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map)); }
}
