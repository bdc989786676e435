/*
 * Frame layout that watches for drag moves inside it and drops the linked location button from
 * ACTIVE to ENABLED when one arrives; it never consumes the events itself.
 */
package com.brivirel.weatherradar.view;

import android.content.*;
import android.util.*;
import android.view.*;
import android.widget.*;

public class TouchableWrapper extends FrameLayout {
    private DetectLocationActionButton button;
    public TouchableWrapper(Context context, AttributeSet attrs) { super(context, attrs); }
    /**
     * Must run before the first touch event, because onInterceptTouchEvent dereferences button.
     */
    public void setup(DetectLocationActionButton button) { this.button = button; }
    /**
     * Returns super's answer, so children still receive the gesture; only ACTIVE is changed, while
     * ENABLED and AVAILABLE stay as they are.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) { if (ev.getAction() == MotionEvent.ACTION_MOVE && button.getState() == DetectLocationActionButton.State.ACTIVE) button.setState(DetectLocationActionButton.State.ENABLED); return super.onInterceptTouchEvent(ev); }
}
