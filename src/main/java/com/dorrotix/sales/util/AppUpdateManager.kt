package com.dorrotix.sales.util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * Version of the installed app, read from its package info (the manifest's versionName and
 * versionCode).
 */
object AppUpdateManager {
    fun getCurrentVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "-"

    fun getCurrentVersionCode(context: Context): Int =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()
}
