/*
 * Remembers where the detailed weather card was opened from, falling back to Map, and names the
 * shown event after that source.
 */
package com.brivirel.weatherradar.analytics.card;

import com.brivirel.android.event.manual.*;
import com.brivirel.weatherradar.analytics.*;
import javax.inject.*;

@Singleton
public class CardTracker {
    private String source = "Map";
    @Inject public CardTracker() { }
    public void setSource(String source) { this.source = source != null ? source : "Map"; }
    public void trackCardShown() { Analytics.track(new ManualEvent("Detailed Weather Card Shown: " + source)); }
}
