/*
 * Lays out a fixed set of receivables filter chips as one horizontally scrolling row inside a lazy
 * list item. Each chip compares its label with currentFilter to choose its fill, border and label
 * colour. A tap reports that label through onFilterSelected. The caller owns the selection and
 * passes it back in on the next composition.
 */
package com.dorrotix.sales.ui.todo

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.dorrotix.sales.ui.theme.BorderSubtle
import com.dorrotix.sales.ui.theme.CrmBlueAction
import com.dorrotix.sales.ui.theme.SurfaceCard

@Composable
internal fun LazyItemScope.ReceivablesFilterRow(
    currentFilter: String,
    onFilterSelected: (String) -> Unit,
) {
    // These labels are also the filter values passed back, so a caller's currentFilter must match
    // one exactly to highlight a chip; if it matches none, every chip draws unselected.
    val filterOptions = listOf("Semua", "Jatuh Tempo", "Belum Lunas", "Sebagian")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        filterOptions.forEach { opt: String ->
            val isSelected = currentFilter == opt
            Surface(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(
                        onClick = remember(onFilterSelected, opt) {
                            // The action is cached per callback and label, so recomposition reuses
                            // the same click action unless either of them changes.
                            ReceivablesFilterSelectAction(onFilterSelected, opt)
                        },
                    ),
                shape = RoundedCornerShape(8.dp),
                color = (
                    if (isSelected) {
                        CrmBlueAction
                    } else {
                        SurfaceCard
                    }
                ),
                border = BorderStroke(
                    width = 1.dp,
                    color = (
                        if (isSelected) {
                            CrmBlueAction
                        } else {
                            BorderSubtle
                        }
                    ),
                ),
            ) {
                ReceivablesFilterChipLabel(isSelected, opt)
            }
        }
    }
}
