/*
 * Snapshots device and app identifiers once, at construction; later changes, such as a new default
 * locale, are not reflected. deviceId and appVersion may be null.
 */
package com.brivirel.android.billing.adjust.tools

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.Locale

class DeviceInfo(context: Context) {

    val deviceId: String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    val packageName: String = context.packageName
    val appVersion: String? = context.packageManager.getPackageInfo(context.packageName, 0).versionName
    val model: String = Build.MODEL
    val osVersion: String = Build.VERSION.RELEASE
    val locale: String = Locale.getDefault().toString()
}
