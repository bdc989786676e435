/*
 * Keeps the set of registered activities and the time of the last interaction.
 */
package com.brivirel.weatherradar.app;

import android.app.*;
import android.os.*;
import java.util.*;
import javax.inject.*;

@Singleton
public class AppLifecycle {
    private final Set<Activity> activities = new HashSet<>();
    private long lastInteraction;
    @Inject public AppLifecycle() { }

    public void register(Activity a) {
        activities.add(a);
        onUserInteraction();
    }

    public void unregister(Activity a) { activities.remove(a); }
    public void onUserInteraction() { lastInteraction = SystemClock.elapsedRealtime(); }
    /**
     * Active means at least one registered activity and an interaction within the last 600,000 ms
     * (10 minutes), measured with elapsedRealtime.
     */
    public boolean isUserActive() { return !activities.isEmpty() && SystemClock.elapsedRealtime() - lastInteraction < 600_000; }
}
