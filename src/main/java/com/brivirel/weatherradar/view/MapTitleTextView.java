/*
 * Text view whose text is set from the title string resource of an overlay type.
 */
package com.brivirel.weatherradar.view;

import android.content.*;
import android.support.v7.widget.*;
import android.util.*;
import com.brivirel.weatherradar.layer.overlay.*;

public class MapTitleTextView extends AppCompatTextView {
    public MapTitleTextView(Context context, AttributeSet attrs) { super(context, attrs); }
    /**
     * Passes the type's titleRes resource id to setText, so the string is resolved from the view's
     * resources.
     */
    public void setOverlayType(OverlayType type) { setText(type.titleRes); }
}
