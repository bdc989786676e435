/*
 * Counts started activities through the application's lifecycle callbacks and emits an event on
 * the shared subject when the count leaves or reaches zero. One instance serves the whole process,
 * and start needs the Application.
 */
package com.brivirel.android.sessiontracker

import android.app.*
import android.os.Bundle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** A session runs while at least one activity is started: 101 when it starts, 102 when it ends. */
class SessionTracker private constructor() : Application.ActivityLifecycleCallbacks {
    /**
     * A PublishSubject does not replay, so subscribers see only the transitions that happen after
     * they subscribe.
     */
    private val events = PublishSubject.create<Int>()
    private var startedActivities = 0

    fun start(application: Application) {
        startedActivities = 0
        application.registerActivityLifecycleCallbacks(this)
    }

    fun sessionEvents(): Observable<Int> = events
    /**
     * Moving from activity A to B starts B before A stops, so the count goes 1, 2, 1 and neither
     * an end nor a new start is emitted.
     */
    override fun onActivityStarted(activity: Activity) { if (startedActivities++ == 0) events.onNext(101) }
    override fun onActivityStopped(activity: Activity) { if (--startedActivities == 0) events.onNext(102) }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val instance = SessionTracker()
        @JvmStatic fun getInstance(): SessionTracker = instance
    }
}
