/*
 * Sets up the process: logging, the application reference, session tracking, the
 * purchase-reporting config and WorkManager, then builds the Dagger component.
 */
package com.brivirel.weatherradar.app;

import androidx.work.*;
import com.brivirel.android.billing.adjust.core.*;
import com.brivirel.android.sessiontracker.*;
import com.weatherlive.radar.pro.android.R;
import dagger.android.*;
import timber.log.*;

public class App extends DaggerApplication {
    @Override public void onCreate() {
        super.onCreate();
        if (Timber.treeCount() == 0) Timber.plant(new Timber.DebugTree());
        // Set before anything calls AppContext.get, which throws while the reference is unset.
        AppContext.set(this);
        SessionTracker.getInstance().start(this);
        new AdjustConfigBuilder().withApiKey(getString(R.string.adjust_api_key)).withSecretKey(getString(R.string.adjust_secret_key))
                .withAdjustAppToken(getString(R.string.adjust_app_token)).withBaseUrl(getString(R.string.adjust_base_url)).install();
        try {
            // WorkManager throws IllegalStateException when it is already initialized, and that
            // case is ignored here.
            WorkManager.initialize(this, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) { }
    }

    @Override protected AndroidInjector<App> applicationInjector() { return DaggerAppComponent.factory().create(this); }
}
