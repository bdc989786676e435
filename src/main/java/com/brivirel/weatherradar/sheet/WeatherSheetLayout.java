/*
 * Weather bottom sheet whose addSheetListener passes the listener on to the base layout's
 * sheet-state listeners.
 */
package com.brivirel.weatherradar.sheet;

import android.content.*;
import android.util.*;

public class WeatherSheetLayout extends MapSheetLayout {
    public WeatherSheetLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public void addSheetListener(OnSheetStateChangeListener listener) { addOnSheetStateChangeListener(listener); }
}
