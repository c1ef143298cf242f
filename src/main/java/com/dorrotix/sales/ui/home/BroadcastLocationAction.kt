/*
 * Wraps a location broadcast as a no-argument function object that holds the tracker, view model,
 * salesman and fake-GPS dialog flag, so each invocation passes them to broadcastLocation.
 */
package com.dorrotix.sales.ui.home

import androidx.compose.runtime.MutableState
import com.dorrotix.sales.data.location.GpsTracker
import com.dorrotix.sales.data.model.Salesman

internal class BroadcastLocationAction(
    private val gpsTracker: GpsTracker,
    private val viewModel: HomeViewModel,
    private val salesman: Salesman,
    private val showFakeGpsWarningDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        broadcastLocation(gpsTracker, viewModel, salesman, showFakeGpsWarningDialog)
    }
}
