package com.brivirel.android.sessiontracker

import android.app.Application

/** Holds the Application for the library code that has no Context of its own. */
object AppContext {
    private lateinit var application: Application
    @JvmStatic fun set(application: Application) { this.application = application }
    @JvmStatic fun get(): Application = application
}
