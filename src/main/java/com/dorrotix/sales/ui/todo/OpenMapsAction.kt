/*
 * Zero-argument callback that hands its stored context and route list to
 * openGoogleMapsMultiStopRoute on every call.
 */
package com.dorrotix.sales.ui.todo

import android.content.Context
import com.dorrotix.sales.data.model.RouteScheduleItem

internal class OpenMapsAction(
    private val context: Context,
    private val activeMapRoutes: List<RouteScheduleItem>,
) : () -> Unit {
    override fun invoke() {
        openGoogleMapsMultiStopRoute(context, activeMapRoutes)
    }
}
