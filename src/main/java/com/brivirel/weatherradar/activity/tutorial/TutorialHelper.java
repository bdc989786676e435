/*
 * Shows an indefinite hint about detailed weather while the weather sheet is peeked and that
 * tutorial step is not marked shown. start and stop attach and detach the sheet listener, resume
 * re-evaluates the current state, and pause removes the hint.
 */
package com.brivirel.weatherradar.activity.tutorial;

import android.support.design.widget.*;
import com.brivirel.weatherradar.activity.*;
import com.flipboard.bottomsheet.*;
import com.weatherlive.radar.pro.android.R;
import javax.inject.*;

public class TutorialHelper implements BottomSheetLayout.OnSheetStateChangeListener {
    private final MapActivity activity;
    private Snackbar hint;
    @Inject public TutorialHelper(MapActivity activity) { this.activity = activity; }
    public void start() { activity.getWeatherSheetLayout().addOnSheetStateChangeListener(this); }
    public void stop() { activity.getWeatherSheetLayout().removeOnSheetStateChangeListener(this); }
    public void resume() { onSheetStateChanged(activity.getWeatherSheetLayout().getState()); }
    public void pause() { dismiss(); }
    public boolean dismiss() {
        if (hint == null) return false;
        // Returns true only if the hint was visible or queued, and false when there is no hint.
        boolean shown = hint.isShownOrQueued();
        hint.dismiss();
        hint = null;
        return shown;
    }

    @Override
    public void onSheetStateChanged(BottomSheetLayout.State state) {
        if (state != BottomSheetLayout.State.PEEKED || TutorialStep.DETAILED_WEATHER.isShown()) dismiss();
        else if (hint == null) (hint = Snackbar.make(activity.findViewById(android.R.id.content), R.string.tutorial_detailed_weather, Snackbar.LENGTH_INDEFINITE)).show();
    }
}
