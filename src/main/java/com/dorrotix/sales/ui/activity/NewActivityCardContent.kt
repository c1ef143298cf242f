/*
 * Draws the activity-type picker card: a small brand-coloured badge with its title, then one row
 * of three tiles that share the width equally. The tile list is rebuilt on each recomposition from
 * inputModeManual. Each tile's highlight comes from comparing formState's activityType with the
 * tile key. A tap only forwards that key to viewModel.updateActivityType, so the highlight follows
 * formState, not the tap itself.
 */
package com.dorrotix.sales.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.PhoneCallback
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorrotix.sales.ui.theme.IktBrandPrimary
import com.dorrotix.sales.ui.theme.TextPrimary

/**
 * Card content for step 2: a numbered header followed by a row of activity-type options.
 * Manual input mode offers "Prospek" as the third option, otherwise "Follow Up".
 */
@Composable
internal fun ColumnScope.NewActivityCardContent(
    inputModeManual: MutableState<Boolean>,
    formState: State<ActivityFormState>,
    viewModel: ActivityViewModel
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .background(IktBrandPrimary, RoundedCornerShape(4.dp)),
                contentAlignment = Alignment.Center
            ) {
                // The step number is fixed text here; the 20dp box centres it over the brand
                // colour.
                Text("2", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            Text(
                "AKTIVITAS",
                color = TextPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall
            )
        }
        Spacer(Modifier.height(12.dp))
        // Reading inputModeManual.value inside composition subscribes to it, so toggling the mode
        // recomposes the card and swaps only the third tile; the first two keys stay the same in
        // both modes.
        val activeOptions = if (inputModeManual.value) {
            listOf(
                ActivityCardOption("visit", "Visit", "Foto", Icons.Default.Storefront, Color(4278355143L)),
                ActivityCardOption("order", "Sales Order", "Order", Icons.Default.FiberManualRecord, Color(4280110808L)),
                ActivityCardOption("prospek", "Prospek", "Cold", Icons.Default.AcUnit, Color(4278556265L))
            )
        } else {
            listOf(
                ActivityCardOption("visit", "Visit", "Foto", Icons.Default.Storefront, Color(4278355143L)),
                ActivityCardOption("order", "Sales Order", "Order", Icons.Default.FiberManualRecord, Color(4280110808L)),
                ActivityCardOption("follow_up", "Follow Up", "WA/Telp", Icons.Default.PhoneCallback, Color(4283385573L))
            )
        }
        // The Row uses fillMaxWidth so that weight(1f) on each tile divides the full card width,
        // giving each of the three tiles one third minus the 8dp gaps.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            for (opt in activeOptions) {
                // Selection is a plain string match on the key. If activityType is "follow_up" and
                // the mode switches to manual, no key matches and no tile is highlighted until the
                // user picks again.
                val isSelected = formState.value.activityType == opt.key
                // The click lambda captures opt.key per iteration, so each tile reports its own
                // key.
                ActivityGridItem(
                    opt,
                    isSelected,
                    { viewModel.updateActivityType(opt.key) },
                    Modifier.weight(1f)
                )
            }
        }
    }
}
