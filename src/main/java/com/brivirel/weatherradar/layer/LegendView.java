/*
 * Image view that shows the legend for the overlay type saved in Settings. update rereads the
 * settings on each call, hides the view when the legend is off and swaps in the overlay's legend
 * drawable.
 */
package com.brivirel.weatherradar.layer;

import android.content.*;
import android.support.v7.widget.*;
import android.util.*;
import com.brivirel.weatherradar.settings.*;

public class LegendView extends AppCompatImageView {
    public LegendView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void update() { Settings settings = new Settings(getContext()); setVisibility(settings.isLegendEnabled() ? VISIBLE : GONE); setImageResource(settings.getOverlayType().legendRes); }
}
