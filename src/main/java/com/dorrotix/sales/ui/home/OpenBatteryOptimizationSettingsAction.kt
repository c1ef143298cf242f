/*
 * Function object that opens battery optimization settings using the Context captured at
 * construction.
 */
package com.dorrotix.sales.ui.home

import android.content.Context

internal class OpenBatteryOptimizationSettingsAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() = openBatteryOptimizationSettings(context)
}
