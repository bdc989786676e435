/*
 * Seek bar that only passes its inflation arguments on to AppCompatSeekBar and adds no behaviour
 * of its own.
 */
package com.brivirel.weatherradar.view;

import android.content.*;
import android.support.v7.widget.*;
import android.util.*;

public class MapSeekBar extends AppCompatSeekBar {
    public MapSeekBar(Context context, AttributeSet attrs) { super(context, attrs); }
}
