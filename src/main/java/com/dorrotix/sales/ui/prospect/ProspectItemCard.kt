/*
 * Renders one prospect as a clickable card with a header row (store name and coloured status), two
 * detail lines, optional notes, and a row of action buttons. The card keeps no state of its own:
 * every action is a callback passed in by the caller. The convert button appears only while the
 * prospect has no linked customer id.
 */
package com.dorrotix.sales.ui.prospect

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorrotix.sales.data.model.Prospect
import com.dorrotix.sales.ui.theme.IktGreen
import com.dorrotix.sales.ui.theme.IktTextDark
import com.dorrotix.sales.ui.theme.StatusAmber
import com.dorrotix.sales.ui.theme.StatusSky
import com.dorrotix.sales.ui.theme.SurfaceCard
import com.dorrotix.sales.ui.theme.TextMuted

/** One prospect; tapping the card opens a follow-up, the convert button shows until converted. */
@Composable
internal fun ProspectItemCard(
    prospect: Prospect,
    onNewVisit: () -> Unit,
    onFollowUp: () -> Unit,
    onCall: () -> Unit,
    onMessage: () -> Unit,
    onConvert: () -> Unit,
) {
    // The status is compared in lower case, so "HOT" and "Hot" both get amber. Any other value,
    // such as "Closing", falls through to green.
    val statusColor = when (prospect.status.lowercase()) {
        "hot" -> StatusAmber
        "warm" -> StatusSky
        "cold" -> TextMuted
        else -> IktGreen
    }
    // A tap anywhere on the card runs onFollowUp. The icon buttons inside handle their own clicks,
    // so tapping one does not also trigger the follow-up.
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceCard),
        modifier = Modifier.fillMaxWidth().clickable(onClick = onFollowUp),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the name all remaining width, which keeps the status text
                // pinned to the right edge.
                Text(prospect.namaToko, fontWeight = FontWeight.Bold, color = IktTextDark, modifier = Modifier.weight(1f))
                Text(prospect.status, color = statusColor, fontWeight = FontWeight.Bold, fontSize = 12.sp)
            }
            // The separators are always printed, so an empty field still leaves its bullet, for
            // example "P-01 •  • Bandung".
            Text("${prospect.code} • ${prospect.kategori} • ${prospect.area}", fontSize = 12.sp, color = TextMuted)
            Text("PIC: ${prospect.namaPic} • ${prospect.noWa}", fontSize = 12.sp, color = TextMuted)
            // Notes that are empty or only whitespace are not shown at all.
            if (prospect.notes.isNotBlank()) Text(prospect.notes, fontSize = 12.sp, color = TextMuted)
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onCall) { Icon(Icons.Default.Call, contentDescription = "Telepon") }
                IconButton(onClick = onMessage) { Icon(Icons.Default.Chat, contentDescription = "WhatsApp") }
                // The edit icon starts a new visit, which is a different path from the card tap.
                IconButton(onClick = onNewVisit) { Icon(Icons.Default.Edit, contentDescription = "Aktivitas Baru") }
                // Once convertedCustomerId is set, the button disappears, so a prospect cannot be
                // converted twice from this card.
                if (prospect.convertedCustomerId == null) {
                    TextButton(onClick = onConvert) { Text("Konversi") }
                }
            }
        }
    }
}
