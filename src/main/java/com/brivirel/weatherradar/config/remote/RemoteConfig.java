/*
 * Looks up integer resources by name; an unknown key resolves to identifier 0, for which
 * getInteger throws.
 */
package com.brivirel.weatherradar.config.remote;

import android.content.*;
import javax.inject.*;

@Singleton
public class RemoteConfig {
    private final Context context;
    @Inject public RemoteConfig(Context context) { this.context = context; }

    public int getInt(String key) {
        return context.getResources().getInteger(context.getResources().getIdentifier(key, "integer", context.getPackageName()));
    }
}
