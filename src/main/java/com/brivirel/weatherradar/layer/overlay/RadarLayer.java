/*
 * Loads the animation frames for the current overlay type and shows each frame as a tile overlay
 * on the map. setOverlayType records the load time and fetches the frame list. show replaces all
 * earlier overlays with one per frame, tells the OverlayPlayer the frames are ready and posts
 * OverlayDisplayedEvent; the player then switches frames through showFrame. A camera move reloads
 * the same type once the last load is more than ten minutes old.
 */
package com.brivirel.weatherradar.layer.overlay;

import com.brivirel.android.sessiontracker.*;
import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.app.*;
import com.brivirel.weatherradar.layer.overlay.event.*;
import com.brivirel.weatherradar.layer.overlay.player.*;
import com.brivirel.weatherradar.settings.*;
import com.brivirel.weatherradar.weather.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import java.net.*;
import java.util.*;
import org.greenrobot.eventbus.*;
import org.json.*;

public class RadarLayer {
    private final GoogleMap map;
    private final OverlayPlayer player;
    private final WeatherRepository repository = new WeatherRepository(AppContext.get());
    private final List<TileOverlay> overlays = new ArrayList<>();
    private OverlayType type;
    private long loadedAt;
    public RadarLayer(GoogleMap map, OverlayPlayer player, AppLifecycle appLifecycle) { this.map = map; this.player = player; setOverlayType(new Settings(AppContext.get()).getOverlayType()); }
    public void setOverlayType(OverlayType type) {
        this.type = type;
        // The timestamp is taken when the fetch starts, not when the frames arrive.
        loadedAt = System.currentTimeMillis();
        MapLayerManager.fetch(() -> repository.list("frames?type=" + type.key), this::show);
    }
    /**
     * 600000 ms is ten minutes. With loadedAt at 0:00, a camera move at 0:09 does nothing and one
     * at 0:11 fetches the frames again.
     */
    public void onCameraChanged(CameraPosition position) { if (System.currentTimeMillis() - loadedAt > 600000) setOverlayType(type); }
    public int getFrameCount() { return overlays.size(); }
    /**
     * Makes exactly one overlay visible. An index out of range, such as -1, hides them all.
     */
    public void showFrame(int index) { for (int i = 0; i < overlays.size(); i++) overlays.get(i).setVisible(i == index); }
    private void show(JSONArray frames) {
        for (TileOverlay o : overlays) o.remove();
        overlays.clear();
        for (int i = 0; i < frames.length(); i++) {
            // The frame's url is resolved through the repository into a template whose {z}, {x}
            // and {y} placeholders are filled in for each tile.
            String url = repository.url(frames.optJSONObject(i).optString("url"));
            overlays.add(map.addTileOverlay(new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
                @Override public URL getTileUrl(int x, int y, int zoom) {
                    try {
                        // For the template tiles/{z}/{x}/{y}.png and tile x=3, y=5 at zoom 4, this
                        // gives tiles/4/3/5.png. A malformed URL returns null, which the tile
                        // provider takes to mean there is no tile.
                        return new URL(url.replace("{z}", "" + zoom).replace("{x}", "" + x).replace("{y}", "" + y));
                    } catch (Exception e) {
                        return null;
                    }
                }
            })));
        }
        // onFramesLoaded reads this layer's frame count and moves the seek bar, so the player must
        // already have this layer and its seek bar.
        player.onFramesLoaded();
        EventBus.getDefault().post(new OverlayDisplayedEvent(type));
    }
}
