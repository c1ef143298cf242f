/*
 * Fills a LazyListScope with the home screen's items in a fixed order: header, optional warning,
 * optional GPS banner, days-left badge, sales summary, weekly activity, top customers and optional
 * announcements. Every figure arrives precomputed through the constructor, so this class only
 * decides which items exist and hands each one its share of the data. The optional items are
 * chosen from uiState and gpsStatusState as they read when invoke runs.
 */
package com.dorrotix.sales.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dorrotix.sales.data.location.GpsStatus
import com.dorrotix.sales.data.location.GpsTracker
import com.dorrotix.sales.data.model.Salesman

internal class HomeScreenLazyColumnContent(
    private val onNavigateToSettings: () -> Unit,
    private val salesman: Salesman?,
    private val onNavigateToLeaderboard: () -> Unit,
    private val totalPoints: Int,
    private val uiState: State<HomeUiState>,
    private val onNavigateToChat: () -> Unit,
    private val gpsStatusState: State<GpsStatus>,
    private val gpsTracker: GpsTracker,
    private val context: Context,
    private val viewModel: HomeViewModel,
    private val showFakeGpsWarningDialog: MutableState<Boolean>,
    private val daysLeft: Int,
    private val dateRangeText: String,
    private val totalVolumeKg: Double,
    private val targetVolumeKg: Double,
    private val volumePercent: Double,
    private val remainingVolumeKg: Double,
    private val targetPoints: Int,
    private val pointsPercent: Double,
    private val remainingPoints: Int,
    private val total7DaysActivities: Int,
    private val sevenDaysActivity: List<DailyActivitySummary>,
    private val maxDailyCount: Int,
    private val topCustomers: List<TopCustomerItem>,
    private val maxCustomerVol: Double,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item { HomeHeaderSection(onNavigateToSettings, salesman, onNavigateToLeaderboard, totalPoints) }
        // The warning item is added only when at least one active warning exists, and it receives
        // the whole state holder rather than the list.
        if (!uiState.value.activeWarnings.isEmpty()) {
            lazyListScope.item { ActiveWarningItem(onNavigateToChat, uiState) }
        }
        // Shown when a mock location was detected or location services are off
        if (gpsStatusState.value.isFakeGpsDetected || !gpsStatusState.value.isGpsEnabled) {
            // With a null salesman the item is still added but draws nothing, because let skips
            // the banner. Otherwise the banner gets the tracker, the view model, the context and
            // the dialog flag.
            lazyListScope.item { salesman?.let { with(GpsBannerItem(gpsStatusState, uiState, gpsTracker, context, viewModel, it, showFakeGpsWarningDialog)) { GpsBannerItem() } } }
        }
        lazyListScope.item { with(DaysLeftBadgeItem(daysLeft)) { DaysLeftBadgeItem() } }
        // The summary card takes the volume and point totals with their targets, percents and
        // remainders exactly as the caller computed them, and nothing is recalculated here.
        lazyListScope.item { with(SalesSummaryCardItem(dateRangeText, onNavigateToLeaderboard, totalVolumeKg, targetVolumeKg, volumePercent, remainingVolumeKg, totalPoints, targetPoints, pointsPercent, remainingPoints)) { SalesSummaryCardItem() } }
        lazyListScope.item { with(WeeklyActivityCardItem(total7DaysActivities, sevenDaysActivity, maxDailyCount)) { WeeklyActivityCardItem() } }
        lazyListScope.item { with(TopCustomersCardItem(topCustomers, maxCustomerVol, dateRangeText)) { TopCustomersCardItem() } }
        // Announcements come last and are skipped when the list is empty. The section receives the
        // current state value, not the holder.
        if (!uiState.value.announcements.isEmpty()) {
            lazyListScope.item { AnnouncementsSection(uiState.value) }
        }
    }
}
