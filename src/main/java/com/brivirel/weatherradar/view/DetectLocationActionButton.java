/*
 * Image button with three states, each drawn with its own drawable. The current state is kept in a
 * field, starts as AVAILABLE, and falls back to AVAILABLE whenever location permission is found
 * missing.
 */
package com.brivirel.weatherradar.view;

import android.content.*;
import android.support.v7.widget.*;
import android.util.*;
import com.brivirel.weatherradar.activity.*;
import com.weatherlive.radar.pro.android.R;

public class DetectLocationActionButton extends AppCompatImageButton {
    public enum State { AVAILABLE, ENABLED, ACTIVE }
    private State state;
    public DetectLocationActionButton(Context context, AttributeSet attrs) { super(context, attrs); setState(State.AVAILABLE); }
    public State getState() { return state; }
    /**
     * The drawable array is indexed by ordinal, so its order must match the enum order AVAILABLE,
     * ENABLED, ACTIVE.
     */
    public void setState(State state) { this.state = state; setImageResource(new int[] {R.drawable.ic_location_available, R.drawable.ic_location_enabled, R.drawable.ic_location_active}[state.ordinal()]); }
    /**
     * Keeps the current state while permission is granted; otherwise it resets to AVAILABLE and
     * its icon.
     */
    public void refreshState() { setState(LocationPermission.isGranted(getContext()) ? state : State.AVAILABLE); }
}
