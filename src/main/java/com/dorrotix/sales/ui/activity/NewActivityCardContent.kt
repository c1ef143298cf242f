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
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Scale
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.ui.text.input.KeyboardType
import com.dorrotix.sales.ui.theme.IktGreen
import com.dorrotix.sales.ui.theme.ServiceColor1
import com.dorrotix.sales.ui.theme.ServiceColor2
import com.dorrotix.sales.ui.theme.ServiceColor4
import com.dorrotix.sales.ui.theme.StatusEmerald
import com.dorrotix.sales.ui.theme.TextSecondary

import com.dorrotix.sales.ui.theme.IktBrandPrimary
import com.dorrotix.sales.ui.theme.TextPrimary

/**
 * Card content for step 2: a numbered header followed by a row of activity-type options.
 * Manual input mode offers "Prospek" as the third option, otherwise "Follow Up".
 */
@Composable
internal fun ColumnScope.ActivityTypeCardContent(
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
                ActivityCardOption("visit", "Visit", "Foto", Icons.Default.Storefront, ServiceColor2),
                ActivityCardOption("order", "Sales Order", "Order", Icons.Default.FiberManualRecord, ServiceColor1),
                ActivityCardOption("prospek", "Prospek", "Cold", Icons.Default.AcUnit, StatusEmerald)
            )
        } else {
            listOf(
                ActivityCardOption("visit", "Visit", "Foto", Icons.Default.Storefront, ServiceColor2),
                ActivityCardOption("order", "Sales Order", "Order", Icons.Default.FiberManualRecord, ServiceColor1),
                ActivityCardOption("follow_up", "Follow Up", "WA/Telp", Icons.Default.PhoneCallback, ServiceColor4)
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

/** Content of the card holding meat volume and the sales order details. */
@Composable
internal fun ColumnScope.SalesOrderCardContent(
    formState: State<ActivityFormState>,
    viewModel: ActivityViewModel,
    context: Context
) {
    /**
     * Reading formState.value inside makes it recompose on every form change.
     */
    run {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Box(
                    modifier = Modifier.size(20.dp)
                        .background(IktBrandPrimary, RoundedCornerShape(4.dp)),
                    contentAlignment = Alignment.Center
                ) { Text("4", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color.White) }
                Text("VOLUME & TRANSAKSI SALES ORDER", style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold, color = TextPrimary)
            }
            Spacer(Modifier.height(10.dp))

            OutlinedTextField(
                value = formState.value.meatWeightKg,
                onValueChange = { viewModel.updateMeatWeight(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Berat Daging (KG)") },
                placeholder = { Text("Masukkan berat dalam KG…") },
                leadingIcon = { Icon(Icons.Default.Scale, contentDescription = null, tint = IktBrandPrimary) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true, shape = RoundedCornerShape(10.dp)
            )

            Spacer(Modifier.height(8.dp))
            val presets = listOf(25, 50, 100, 250, 500)
            LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each preset becomes its own lazy item. The selection is worked out from
                // formState when the row content is built, so a state change re-evaluates every
                // chip.
                presets.forEach { kg ->
                    val isSelected = formState.value.meatWeightKg == kg.toString()
                    item {
                        AssistChip(
                            onClick = { viewModel.updateMeatWeight(kg.toString()) },
                            label = { Text("$kg kg") },
                            colors = AssistChipDefaults.assistChipColors(
                                containerColor = if (isSelected) IktBrandPrimary else MaterialTheme.colorScheme.surface,
                                labelColor = if (isSelected) Color.White else TextPrimary
                            )
                        )
                    }
                }
            }

            Spacer(Modifier.height(12.dp))

            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
                color = Color(0xFFEFF6FF), border = BorderStroke(1.dp, Color(0xFFBFDBFE))) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Row {
                        // Equal weights split the row in half between the order status and the
                        // order value.
                        Column(modifier = Modifier.weight(1f)) {
                            Text("SALES ORDER", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold,
                                color = TextSecondary, fontSize = 10.sp)
                            Spacer(Modifier.height(6.dp))
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                Checkbox(
                                    checked = formState.value.isSalesOrderDone,
                                    onCheckedChange = { viewModel.toggleSalesOrder(it) },
                                    colors = CheckboxDefaults.colors(checkedColor = IktGreen)
                                )
                                // The word and its colour follow the same flag as the checkbox, so
                                // both change together on toggle.
                                Text(if (formState.value.isSalesOrderDone) "Sudah" else "Belum",
                                    style = MaterialTheme.typography.bodyMedium,
                                    fontWeight = FontWeight.Bold,
                                    color = if (formState.value.isSalesOrderDone) IktGreen else Color(0xFFD00808))
                            }
                        }
                        Column(modifier = Modifier.weight(1f)) {
                            Text("NILAI ORDER", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold,
                                color = TextSecondary, fontSize = 10.sp)
                            Spacer(Modifier.height(6.dp))
                            // The order value is kept as the raw entered string. "Rp 0" is a
                            // placeholder hint, not a prefix added to the value.
                            OutlinedTextField(
                                value = formState.value.orderValue,
                                onValueChange = { viewModel.updateOrderValue(it) },
                                modifier = Modifier.fillMaxWidth(),
                                placeholder = { Text("Rp 0", fontSize = 11.sp) },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                singleLine = true, shape = RoundedCornerShape(8.dp),
                                textStyle = MaterialTheme.typography.bodySmall,

                            )
                        }
                    }

                    // The proof-of-purchase name field is shown only while the sales order is
                    // marked done. Unchecking just hides the field; this block does not touch
                    // buktiPembelianNama.
                    if (formState.value.isSalesOrderDone) {
                        Spacer(Modifier.height(10.dp))
                        HorizontalDivider(color = Color(0xFFE8D580))
                        Spacer(Modifier.height(10.dp))
                        Text("NAMA BUKTI PEMBELIAN", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold,
                            color = IktBrandPrimary, fontSize = 10.sp)
                        Spacer(Modifier.height(6.dp))
                        OutlinedTextField(
                            value = formState.value.buktiPembelianNama,
                            onValueChange = { viewModel.updateBuktiPembelianNama(it) },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Contoh: IR202605110001", fontSize = 12.sp) },
                            singleLine = true,
                            shape = RoundedCornerShape(10.dp),
                            leadingIcon = { Icon(Icons.Default.Description, contentDescription = null, tint = IktBrandPrimary, modifier = Modifier.size(18.dp)) }
                        )
                        Spacer(Modifier.height(4.dp))
                        // This is only a hint label. Nothing in this card starts the photo
                        // capture.
                        Text("Tekan 'Ambil Foto' untuk scan & upload foto bukti",
                            style = MaterialTheme.typography.labelSmall,
                            color = TextSecondary, fontSize = 9.sp)
                    }
                }
            }
        }
    }
}
