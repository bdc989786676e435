/*
 * Bottom sheet with two helpers: release drops the view transformer, and handleBack dismisses a
 * showing sheet and returns whether it used the back press.
 */
package com.brivirel.weatherradar.sheet;

import android.content.*;
import android.util.*;
import com.flipboard.bottomsheet.*;

public class MapSheetLayout extends BottomSheetLayout {
    public MapSheetLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public void release() { setViewTransformer(null); }
    public boolean handleBack(boolean animated) { boolean showing = isSheetShowing(); if (showing) dismissSheet(); return showing; }
}
