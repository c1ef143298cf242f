/*
 * Handles each location fix. If the tracker flags the fix as mocked, it raises the fake GPS
 * warning dialog and does not sync the fix. Otherwise it sends latitude, longitude, accuracy and
 * the battery value fixed at construction to the view model.
 */
package com.dorrotix.sales.ui.home

import android.location.Location
import androidx.compose.runtime.MutableState
import com.dorrotix.sales.data.location.GpsTracker

internal class LocationUpdateHandler(
    private val gpsTracker: GpsTracker,
    private val viewModel: HomeViewModel,
    private val battery: Int,
    private val showFakeGpsWarningDialog: MutableState<Boolean>,
) : (Location) -> Unit {
    override fun invoke(loc: Location) {
        if (!gpsTracker.detectMockLocation(loc)) {
            viewModel.syncCurrentLocation(loc.latitude, loc.longitude, loc.accuracy, battery)
        } else {
            showFakeGpsWarningDialog.value = true
        }

    }
}
