/*
 * Supplies listeners that keep the map below the app bar and that fade or lift views as the bottom
 * sheets move.
 */
package com.brivirel.weatherradar.activity;

import android.view.*;
import com.flipboard.bottomsheet.*;
import com.weatherlive.radar.pro.android.R;
import javax.inject.*;

public class ViewTransformers {
    private final MapActivity activity;
    private final View.OnLayoutChangeListener appBarListener;
    @Inject
    public ViewTransformers(MapActivity activity) {
        this.activity = activity;
        // b - t is the app bar's new height, which becomes the map's top padding.
        appBarListener = (v, l, t, r, b, ol, ot, or, ob) -> activity.getMapContainer().setPadding(0, b - t, 0, 0);
    }
    public View.OnLayoutChangeListener appBarLayoutListener() { return appBarListener; }
    /**
     * Alpha falls linearly from 1 to 0.5 as the sheet opens, so half-way gives 0.75; a zero max
     * keeps it at 1.
     */
    public ViewTransformer settingsSheetTransformer() { return (t, max, peek, parent, v) -> v.setAlpha(max > 0 ? 1 - 0.5f * t / max : 1); }
    /**
     * Lifts the three controls along with the sheet, but never by more than the peek height.
     */
    public ViewTransformer weatherSheetTransformer() { return (t, max, peek, parent, v) -> { for (int id : new int[] {R.id.detectLocation, R.id.mediaBtn, R.id.seekbar}) activity.findViewById(id).setTranslationY(-Math.min(t, peek)); }; }
}
