package com.brivirel.android.event.manual

/** An analytics event named by the app. */
open class ManualEvent(val name: String)
