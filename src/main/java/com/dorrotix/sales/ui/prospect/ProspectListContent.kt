/*
 * Fills a lazy list with one ProspectItemCard per prospect in the current UI state and builds each
 * card's actions. Visit and follow-up actions get the navigation callback, call and message
 * actions get the Context, and convert gets the shared prospectToConvert state.
 */
package com.dorrotix.sales.ui.prospect

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.dorrotix.sales.data.model.Prospect

internal class ProspectListContent(
    private val uiState: State<ProspectUiState>,
    private val onNavigateToNewActivity: (String, String) -> Unit,
    private val context: Context,
    private val prospectToConvert: MutableState<Prospect?>
) {
    operator fun invoke(lazyColumn: LazyListScope) {
        val list = uiState.value.prospects
        with(lazyColumn) {
            // Keys must be unique within the list, since Compose rejects duplicates, and a single
            // null content type lets every row reuse the same slot.
            items(
                count = list.size,
                key = { index -> prospectKeyFunction(list[index]) },
                contentType = { null }
            ) { index ->
                val prospect = list[index]
                // Remembered per navigation callback and prospect, so the lambda is rebuilt only
                // when either changes.
                val onNewVisit = remember(onNavigateToNewActivity, prospect) {
                    visitProspectAction(onNavigateToNewActivity, prospect)
                }
                val onFollowUp = remember(onNavigateToNewActivity, prospect) {
                    followUpProspectAction(onNavigateToNewActivity, prospect)
                }
                // Not remembered, so these are built again on every recomposition of the row.
                val onCall = callProspectAction(prospect, context)
                val onMessage = messageProspectAction(prospect, context)
                val onConvert = remember(prospect) {
                    convertProspectAction(prospect, prospectToConvert)
                }
                ProspectItemCard(
                    prospect = prospect,
                    onNewVisit = onNewVisit,
                    onFollowUp = onFollowUp,
                    onCall = onCall,
                    onMessage = onMessage,
                    onConvert = onConvert
                )
            }
        }
    }
}
