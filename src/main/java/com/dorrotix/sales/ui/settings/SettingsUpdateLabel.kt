/*
 * Emits label content into the caller's Row. While isCheckingUpdate is true it shows a
 * PrimaryBrand spinner with "Memeriksa..."; otherwise it shows a SystemUpdate icon and "Periksa
 * Pembaruan", both in PrimaryBrand.
 */
package com.dorrotix.sales.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorrotix.sales.ui.theme.PrimaryBrand

@Composable
fun RowScope.SettingsUpdateLabel(uiState: State<SettingsUiState>) {
    // The flag is read from State during composition, so a change to isCheckingUpdate recomposes
    // this label. Only one branch's three children sit in the Row at a time.
    if (uiState.value.isCheckingUpdate) {
        CircularProgressIndicator(modifier = Modifier.size(14.dp), color = PrimaryBrand, strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        Text("Memeriksa...", fontSize = 12.sp, fontWeight = FontWeight.Medium)
    } else {
        Icon(Icons.Filled.SystemUpdate, null, modifier = Modifier.size(16.dp), tint = PrimaryBrand)
        Spacer(Modifier.width(6.dp))
        Text("Periksa Pembaruan", color = PrimaryBrand, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
