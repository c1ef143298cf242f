package com.dorrotix.sales.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.data.model.Customer
import com.dorrotix.sales.ui.theme.IktBrandPrimary
import com.dorrotix.sales.ui.theme.IktTextDark
import com.dorrotix.sales.ui.theme.IktTextGray

/**
 * Shows one customer as a 36dp initials badge followed by the name over a code and city line.
 */
@Composable
fun CustomerRowContent(
    customer: Customer
) {
    Row(
        modifier = Modifier.padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFFEFF6FF)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = customer.name.take(2).uppercase(),
                color = IktBrandPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // The weight gives the text column all the width left after the 36dp badge and the 10dp
        // gap.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = customer.name,
                color = IktTextDark,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            // If the city is empty, the line ends with a bare bullet.
            Text(
                text = "${customer.code} • ${customer.city}",
                color = IktTextGray,
                fontSize = 11.sp
            )
        }
    }
}
