/*
 * Moves the map camera while allowing for the weather bottom sheet that covers part of the map,
 * and runs background loads that deliver their results on the main thread. Camera calls made
 * before setMap are dropped without effect.
 */
package com.brivirel.weatherradar.activity;

import com.flipboard.bottomsheet.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import io.reactivex.*;
import io.reactivex.android.schedulers.*;
import io.reactivex.disposables.*;
import io.reactivex.functions.*;
import io.reactivex.schedulers.*;
import java.util.concurrent.*;
import javax.inject.*;
import timber.log.*;

public class MapLayerManager implements BottomSheetLayout.OnSheetStateChangeListener {
    private final MapActivity activity;
    private GoogleMap map;
    private int bottomInset;
    @Inject public MapLayerManager(MapActivity activity) { this.activity = activity; }
    /**
     * Runs call on the io scheduler, delivers its value to onResult on the main thread and logs
     * failures; disposing the returned handle drops a callback that is no longer wanted.
     */
    public static <T> Disposable fetch(Callable<T> call, Consumer<T> onResult) { return Single.fromCallable(call).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onResult, Timber::w); }
    public void setMap(GoogleMap map) { this.map = map; }
    /**
     * The inset is the sheet's peek translation in pixels while the sheet shows, and 0 otherwise.
     */
    public void refresh() { bottomInset = activity.getWeatherSheetLayout().isSheetShowing() ? (int) activity.getWeatherSheetLayout().getPeekSheetTranslation() : 0; }
    @Override public void onSheetStateChanged(BottomSheetLayout.State state) { refresh(); }
    /**
     * Shifts the camera south so that p sits above the sheet. With a 400 px inset, density 2 and
     * zoom 10, the offset is 180*400/(256*2*1024), about 0.137 degrees.
     */
    public void showLocation(LatLng p, float zoom) { moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(p.latitude - 180 * bottomInset / (256 * density() * Math.pow(2, zoom)), p.longitude), zoom)); }
    public void showBounds(LatLngBounds b) { moveCamera(CameraUpdateFactory.newLatLngBounds(b, (int) (48 * density()))); }
    public void followLocation(LatLng p, float zoom) { if (map != null) map.animateCamera(CameraUpdateFactory.newLatLngZoom(p, zoom)); }
    public void moveCamera(CameraUpdate update) { if (map != null) map.moveCamera(update); }
    private float density() { return activity.getResources().getDisplayMetrics().density; }
}
