/*
 * Shows the top customers list in a white, bordered card as one lazy-list item. The customer list,
 * the largest customer volume and the date range text are taken at construction and handed
 * straight to TopCustomersContent.
 */
package com.dorrotix.sales.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dorrotix.sales.ui.theme.IktBorder

// ── Top Customers Card ──
class TopCustomersCardItem(
    private val topCustomers: List<TopCustomerItem>,
    private val maxCustomerVol: Double,
    private val dateRangeText: String
) {
    @Composable
    fun LazyItemScope.TopCustomersCardItem() {
        // The 20dp bottom padding leaves a larger gap after this card than the 12dp used under the
        // badge and summary cards.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp),
            shape = RoundedCornerShape(16.dp),
            color = Color.White,
            shadowElevation = 1.dp,
            border = BorderStroke(1.dp, IktBorder)
        ) {
            // maxCustomerVol is supplied separately, and nothing here checks that it matches the
            // largest entry in topCustomers. An empty list is passed through as is.
            TopCustomersContent(
                topCustomers = topCustomers,
                maxCustomerVol = maxCustomerVol,
                dateRangeText = dateRangeText
            )
        }
    }
}
