/*
 * Renders the GPS tracking status banner as one lazy-list item. It reads the current GPS status
 * and the sync details from two Compose State holders on each composition. It wires the banner's
 * three click callbacks to action objects built from the tracker, context, view model, salesman
 * and dialog flag held by this class. The banner therefore receives only plain values and
 * callbacks, never those collaborators directly.
 */
package com.dorrotix.sales.ui.home

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorrotix.sales.data.location.GpsStatus
import com.dorrotix.sales.data.location.GpsTracker
import com.dorrotix.sales.data.model.Salesman

/**
 * Holds State objects rather than snapshots, so the reads in the composable subscribe to later
 * changes. showFakeGpsWarningDialog is held as MutableState so the fake-GPS action receives a
 * writable flag.
 */
class GpsBannerItem(
    private val gpsStatusState: State<GpsStatus>,
    private val uiState: State<HomeUiState>,
    private val gpsTracker: GpsTracker,
    private val context: Context,
    private val viewModel: HomeViewModel,
    private val salesman: Salesman,
    private val showFakeGpsWarningDialog: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.GpsBannerItem() {
        // Reading .value during composition is what makes this item recompose when the GPS status
        // or the UI state changes.
        val gpsStatus = gpsStatusState.value
        val lastGpsSyncText = uiState.value.lastGpsSyncText
        val isGpsSyncing = uiState.value.isGpsSyncing

        // New action instances are built on every recomposition. The refresh action gets
        // gpsStatusState itself rather than the gpsStatus snapshot read above.
        GpsTrackingStatusBanner(
            gpsStatus = gpsStatus,
            lastGpsSyncText = lastGpsSyncText,
            isGpsSyncing = isGpsSyncing,
            onRefreshClick = OpenGpsSettingsAction(gpsTracker, context, gpsStatusState),
            onOpenSettingsClick = OpenLocationSettingsAction(context),
            onFakeGpsWarningClick = BroadcastLocationAction(
                gpsTracker = gpsTracker,
                viewModel = viewModel,
                salesman = salesman,
                showFakeGpsWarningDialog = showFakeGpsWarningDialog
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 16.dp)
        )
    }
}
