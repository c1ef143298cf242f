/*
 * Adds one clickable rounded chip per quick-reply string to a lazy list; tapping a chip sends its
 * text straight to the view model without touching any input text state.
 */
package com.dorrotix.sales.ui.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal fun LazyListScope.quickReplies(
    quickReplies: List<String>,
    viewModel: ChatViewModel,
) {
    // Indexed by position with no keys, so duplicate replies each get their own chip.
    items(quickReplies.size) { idx ->
        val reply = quickReplies[idx]
        Surface(
            modifier = Modifier.clickable { viewModel.sendMessage(reply) },
            shape = RoundedCornerShape(16.dp),
            color = Color(0xFFF1F5F9),
            border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
        ) {
            Text(text = reply)
        }
    }
}
