/*
 * Wraps onMoreClick as a function object, and invoking it simply forwards the call.
 */
package com.dorrotix.sales.ui.components

private class CrmMetricCarouselMoreAction(
    private val onMoreClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onMoreClick()
    }
}
