/*
 * Exposes the contents of one private SharedPreferences file as a string map. The map is handed to
 * a callback only when the file holds entries, and the read and the callback both run under one
 * lock.
 */
package com.brivirel.android.billing.adjust.core

import android.content.Context
import android.content.SharedPreferences
import com.brivirel.android.sessiontracker.AppContext
import org.json.JSONException

class CustomProperties {

    private val lock = Any()

    private val sharedPreferences: SharedPreferences by lazy {
        AppContext.get().getSharedPreferences("platforms_st_customprop", Context.MODE_PRIVATE)
    }

    @Throws(JSONException::class)
    fun withProperties(action: (Map<String, String>) -> Unit) {
        synchronized(lock) {
            if (snapshot().isNotEmpty()) {
                // The callback runs while the lock is held, so concurrent withProperties calls run
                // their actions one at a time.
                action(snapshot())
            }
        }
    }

    private fun snapshot(): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()

        for (entry in sharedPreferences.all.entries) {
            // Every value, whatever type it was stored as, is turned into its string form.
            map[entry.key] = entry.value.toString()
        }

        return map
    }
}
