/*
 * Callback for the fake GPS warning dialog that hides the dialog through the shared flag, then
 * asks the tracker to open developer settings with the stored context.
 */
package com.dorrotix.sales.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dorrotix.sales.data.location.GpsTracker

internal class FakeGpsDeveloperSettingsAction(
    private val gpsTracker: GpsTracker,
    private val context: Context,
    private val showFakeGpsWarningDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showFakeGpsWarningDialog.value = false
        gpsTracker.openDeveloperSettings(context)
    }
}
