/*
 * Draws a lazy-list row with a muted message that quotes the current query. When the query has
 * non-blank text, it also draws a button that hands that text to onSelect. Every text here reads
 * searchQuery.value, so a change to the shared MutableState redraws the row.
 */
package com.dorrotix.sales.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorrotix.sales.ui.theme.IktBrandPrimary
import com.dorrotix.sales.ui.theme.TextMuted

// Shown when no region matches the query; offers to use the typed text as-is.
internal class CitySelectionNoResultsItem(
    private val onSelect: (String) -> Unit,
    private val searchQuery: MutableState<String>,
) {
    /**
     * itemScope lets this fit a LazyItemScope item lambda, though the body never uses it.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Tidak ditemukan wilayah '${searchQuery.value}'",
                color = TextMuted,
                fontSize = 12.sp,
            )
            // A blank query, empty or whitespace only, shows just the message, so onSelect never
            // gets blank text from here.
            if (searchQuery.value.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                // The click reads searchQuery.value when pressed, so it passes the latest text.
                Button(
                    onClick = { onSelect(searchQuery.value) },
                    colors = ButtonDefaults.buttonColors(containerColor = IktBrandPrimary),
                ) {
                    Text(
                        text = "Gunakan '${searchQuery.value}'",
                        color = Color.White,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}
