/*
 * Renders, inside a lazy list item, a red-bordered card for the first entry of the home state's
 * active warnings. The card holds a priority badge, a sender line and the message text. The whole
 * card is one click target that calls the chat navigation callback. The state is read during
 * composition, so the card follows each new HomeUiState.
 */
package com.dorrotix.sales.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorrotix.sales.ui.theme.CrmRed
import com.dorrotix.sales.ui.theme.CrmRedBg

// Card for the first active warning; tapping it opens the chat.
@Composable
internal fun LazyItemScope.ActiveWarningItem(
    onNavigateToChat: () -> Unit,
    uiState: State<HomeUiState>,
) {
    // first() throws NoSuchElementException on an empty list, so the caller must only emit this
    // item while activeWarnings has at least one entry; any later warnings are not shown.
    val warning = uiState.value.activeWarnings.first()
    // Modifier order matters: the 32dp upward offset shifts where the card is drawn without
    // shrinking its layout slot, and clip comes before clickable so the touch ripple stays inside
    // the rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .offset(y = (-32).dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable { onNavigateToChat() },
        contentAlignment = Alignment.TopStart
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = CrmRedBg,
            border = BorderStroke(1.5.dp, CrmRed),
            shadowElevation = 4.dp
        ) {
            Column(modifier = Modifier.padding(14.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The badge is clipped to 6dp corners before its red background is drawn, so
                    // the fill takes the rounded shape.
                    Box(modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(CrmRed)) {
                        WarningBadgeContent(warning)
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = "Peringatan dari ${warning.senderName}", color = Color(0xFF991B1B), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.height(6.dp))
                Text(text = warning.message, color = Color(0xFF7F1D1D), fontSize = 13.sp)
            }
        }
    }
    // This spacer follows the Box within the same lazy item, adding a 6dp gap below the card.
    Spacer(modifier = Modifier.height(6.dp))
}
