/*
 * An analytics event whose name is the screen name.
 */
package com.brivirel.weatherradar.analytics.events.screen;

import com.brivirel.android.event.manual.*;

public class ScreenEvent extends ManualEvent {
    public ScreenEvent(String screen) { super(screen); }
}
