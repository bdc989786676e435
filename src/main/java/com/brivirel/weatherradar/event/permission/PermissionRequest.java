/*
 * Wraps a location permission prompt in a Completable. PermissionActivity reports its result
 * through a shared static subject, and the callbacks set on the builder run once the outcome is
 * known.
 */
package com.brivirel.weatherradar.event.permission;

import android.content.*;
import com.brivirel.android.sessiontracker.*;
import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.app.*;
import io.reactivex.*;
import io.reactivex.subjects.*;

public class PermissionRequest {
    /**
     * Shared by every request, so one result completes every request waiting at that moment.
     */
    private static final PublishSubject<Boolean> results = PublishSubject.create();
    private final PromoManager promoManager;
    private Runnable granted, denied;
    private PermissionRequest(PromoManager promoManager) { this.promoManager = promoManager; }
    static void onResult(boolean granted) { results.onNext(granted); }
    public static PermissionRequest with(PromoManager promoManager) { return new PermissionRequest(promoManager); }
    /**
     * Leaves the denied callback null.
     */
    public PermissionRequest onGranted(Runnable granted) { return onResult(granted, null); }

    public PermissionRequest onResult(Runnable granted, Runnable denied) {
        this.granted = granted;
        this.denied = denied;
        return this;
    }

    public Completable build() {
        // Deferred, so the permission check runs at subscription time; an existing grant succeeds
        // at once without opening anything.
        return Single.defer(() -> {
            Context c = AppContext.get();
            if (LocationPermission.isGranted(c)) return Single.just(true);
            boolean show = promoManager.shouldShow();
            // The promo flag stays off while the prompt is open and is restored to its prior value
            // on either a result or an error.
            promoManager.setShouldShow(false);
            // NEW_TASK is required because the application context has no task to start into.
            c.startActivity(new Intent(c, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return results.firstOrError().doOnEvent((g, e) -> promoManager.setShouldShow(show));
        }).doOnSuccess(g -> {
            Runnable r = g ? granted : denied;
            if (r != null) r.run();
        }).ignoreElement();
    }
}
