package com.brivirel.weatherradar.app;

import android.app.Application;

import com.brivirel.android.billing.adjust.core.AdjustConfigBuilder;
import com.brivirel.android.sessiontracker.AppContext;
import com.brivirel.android.sessiontracker.SessionTracker;
import com.weatherlive.radar.pro.android.R;

import timber.log.Timber;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        if (Timber.treeCount() == 0) Timber.plant(new Timber.DebugTree());
        AppContext.set(this);
        SessionTracker.getInstance().start(this);
        new AdjustConfigBuilder()
                .withApiKey(getString(R.string.adjust_api_key))
                .withSecretKey(getString(R.string.adjust_secret_key))
                .withAdjustAppToken(getString(R.string.adjust_app_token))
                .withBaseUrl(getString(R.string.adjust_base_url))
                .install();
    }
}
