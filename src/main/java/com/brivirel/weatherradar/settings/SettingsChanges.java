/*
 * Turns any write to the settings preferences into an Rx signal. The subject starts at false and
 * emits true on each change. changes replays the latest value to new subscribers, while subscribe
 * skips that replay, so its consumer runs only for changes made after subscribing.
 */
package com.brivirel.weatherradar.settings;

import android.content.*;
import io.reactivex.*;
import io.reactivex.disposables.*;
import io.reactivex.functions.*;
import io.reactivex.subjects.*;
import javax.inject.*;

@Singleton
public class SettingsChanges {
    private final BehaviorSubject<Boolean> subject = BehaviorSubject.createDefault(false);
    /**
     * Kept in a field because SharedPreferences holds its listeners weakly; a listener passed
     * inline could be garbage-collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> subject.onNext(true);
    @Inject public SettingsChanges(Settings settings) { settings.getPreferences().registerOnSharedPreferenceChangeListener(listener); }
    public Disposable subscribe(Consumer<Boolean> consumer) { return subject.skip(1).subscribe(consumer); }
    public Observable<Boolean> changes() { return subject; }
}
