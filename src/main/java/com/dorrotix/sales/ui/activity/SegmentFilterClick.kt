/*
 * Click callback that stores its fixed seg value as the selected segment filter.
 */
package com.dorrotix.sales.ui.activity

import androidx.compose.runtime.MutableState

internal class SegmentFilterClick(
    private val seg: String,
    private val selectedSegmentFilterState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedSegmentFilterState.value = seg
    }
}
