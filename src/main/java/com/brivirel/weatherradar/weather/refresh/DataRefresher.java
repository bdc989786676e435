/*
 * Periodically runs a loader through MapLayerManager.fetch and republishes each result on a
 * PublishSubject. start schedules a repeating tick every seconds() seconds, refresh can also be
 * called directly, and stop cancels the ticks.
 */
package com.brivirel.weatherradar.weather.refresh;

import com.brivirel.weatherradar.activity.*;
import io.reactivex.*;
import io.reactivex.disposables.*;
import io.reactivex.subjects.*;
import java.util.concurrent.*;

public class DataRefresher {
    private final Callable<?> loader;
    private final PublishSubject<Object> updates = PublishSubject.create();
    private final CompositeDisposable timer = new CompositeDisposable();
    public DataRefresher(Callable<?> loader) { this.loader = loader; }
    /**
     * Each call adds another interval, so calling start twice without stop gives two ticks per
     * period; the first tick comes after one full period, not immediately.
     */
    public void start() { timer.add(Observable.interval(seconds(), TimeUnit.SECONDS).subscribe(t -> refresh())); }
    public void stop() { timer.clear(); }
    public void refresh() { MapLayerManager.fetch(loader::call, updates::onNext); }
    /**
     * A PublishSubject replays nothing, so subscribers see only the results delivered after they
     * subscribe.
     */
    public Observable<Object> updates() { return updates; }
    /**
     * Subclasses override this to change the period; 600 means every ten minutes.
     */
    protected long seconds() { return 600; }
}
