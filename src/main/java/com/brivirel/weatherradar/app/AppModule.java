/*
 * Dagger bindings: App serves as the Context, MapActivity gets an injector, three named refreshers
 * wrap different loaders, and a location control is provided.
 */
package com.brivirel.weatherradar.app;

import android.content.*;
import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.weather.refresh.*;
import com.brivirel.weatherradar.weather.updater.*;
import com.brivirel.weatherradar.weatherlayer.alerts.*;
import dagger.*;
import dagger.android.*;
import io.nlopez.smartlocation.*;
import javax.inject.*;

@Module
abstract class AppModule {
    @Binds abstract Context context(App app);
    @ContributesAndroidInjector abstract MapActivity mapActivity();
    /**
     * These provides methods are unscoped, so each injection gets a new refresher; the location
     * one does no work and reports true.
     */
    @Provides @Named("location") static DataRefresher location() { return new DataRefresher(() -> true); }
    @Provides @Named("card") static DataRefresher card(WeatherUpdater updater) { return new DataRefresher(() -> { updater.reload(); return true; }); }
    @Provides @Named("alert") static DataRefresher alert(AlertStore store) { return new DataRefresher(store::load); }
    @Provides static SmartLocation.LocationControl locationControl(Context context) { return SmartLocation.with(context).location(); }
}
