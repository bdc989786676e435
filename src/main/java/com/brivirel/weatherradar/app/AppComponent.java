/*
 * Singleton-scoped Dagger component that injects App and is created from the App instance by its
 * factory.
 */
package com.brivirel.weatherradar.app;

import dagger.*;
import dagger.android.*;
import javax.inject.*;

@Singleton
@Component(modules = {AndroidInjectionModule.class, AppModule.class})
public interface AppComponent extends AndroidInjector<App> {
    @Component.Factory interface Factory extends AndroidInjector.Factory<App> { }
}
