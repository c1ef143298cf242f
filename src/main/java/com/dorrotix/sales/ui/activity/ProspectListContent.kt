package com.dorrotix.sales.ui.activity

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dorrotix.sales.data.model.Prospect

/**
 * Renders one clickable row per prospect, sharing the customer picker's visibility flag.
 */
internal class ProspectListContent(
    private val filteredProspects: List<Prospect>,
    private val viewModel: ActivityViewModel,
    private val showCustomerPicker: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // An empty list gets a single placeholder row, so the picker never shows blank.
        if (filteredProspects.isEmpty()) {
            scope.item {
                Text(text = "Tidak ada prospek", modifier = Modifier.padding(16.dp))
            }
        } else {
            scope.items(filteredProspects) { prospect ->
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable(
                        onClick = {
                            viewModel.selectProspect(prospect)
                            showCustomerPicker.value = false
                        }
                    ),
                    shape = RoundedCornerShape(10.dp),
                    color = Color(4294507260),
                    border = BorderStroke(1.dp, Color(4293060848))
                ) {
                    ProspectStatusText(prospect)
                }
            }
        }
    }
}
