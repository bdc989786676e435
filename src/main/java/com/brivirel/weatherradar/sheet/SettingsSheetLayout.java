/*
 * Settings bottom sheet; it adds nothing to MapSheetLayout except its own type for layouts.
 */
package com.brivirel.weatherradar.sheet;

import android.content.*;
import android.util.*;

public class SettingsSheetLayout extends MapSheetLayout {
    public SettingsSheetLayout(Context context, AttributeSet attrs) { super(context, attrs); }
}
