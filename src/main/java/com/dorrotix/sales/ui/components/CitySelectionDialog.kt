package com.dorrotix.sales.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.dorrotix.sales.ui.theme.IktTextDark
import com.dorrotix.sales.ui.theme.SurfaceCard

/** Searchable picker over IndonesianCityDistrictData; onSelect receives the chosen text. */
@Composable
fun CitySelectionDialog(onDismiss: () -> Unit, onSelect: (String) -> Unit) {
    val searchQuery = remember { mutableStateOf("") }
    val query = searchQuery.value.trim()
    val items = remember(query) { IndonesianCityDistrictData.options.filter { it.contains(query, ignoreCase = true) } }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp), color = SurfaceCard) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text("Pilih Kota / Kecamatan", fontWeight = FontWeight.Bold, fontSize = 16.sp, color = IktTextDark)
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it },
                    label = { Text("Cari kota / kecamatan") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                )
                LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
                    if (items.isEmpty()) {
                        item { CitySelectionNoResultsItem(onSelect, searchQuery)(this) }
                    } else {
                        items(
                            count = items.size,
                            key = CitySelectionItemKey({ it ?: "" }, items),
                            contentType = CitySelectionContentType(NoContentType, items),
                        ) { index ->
                            Text(
                                text = items[index],
                                fontSize = 14.sp,
                                color = IktTextDark,
                                modifier = Modifier.fillMaxWidth()
                                    .clickable(onClick = CitySelectionItemClick(onSelect, items[index]))
                                    .padding(vertical = 12.dp),
                            )
                        }
                    }
                }
                TextButton(onClick = onDismiss) { Text("Batal") }
            }
        }
    }
}
