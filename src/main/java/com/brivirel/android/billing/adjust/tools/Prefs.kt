/*
 * Reads the tracking id fresh from private preferences on each access; setLdTrackId writes it
 * asynchronously with apply.
 */
package com.brivirel.android.billing.adjust.tools

import android.content.Context

class Prefs(context: Context) {
    private val preferences = context.getSharedPreferences("platforms_adjust", Context.MODE_PRIVATE)
    val ldTrackId: String? get() = preferences.getString("ld_track_id", null)
    fun setLdTrackId(ldTrackId: String) = preferences.edit().putString("ld_track_id", ldTrackId).apply()
}
