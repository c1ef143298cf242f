/*
 * Callback that writes each new search text straight into the shared Compose state holder.
 */
package com.dorrotix.sales.ui.activity

import androidx.compose.runtime.MutableState

internal class CustomerSearchQueryChange(
    private val customerSearchQueryState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        customerSearchQueryState.value = it
    }
}
