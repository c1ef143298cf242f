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

import com.dorrotix.sales.data.model.Customer

/**
 * Renders one clickable row per customer; an empty list renders no rows and no placeholder.
 */
internal class CustomerListContent(
    private val filteredCustomers: List<Customer>,
    private val viewModel: ActivityViewModel,
    private val showCustomerPicker: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        scope.items(filteredCustomers) { customer ->
            Surface(
                modifier = Modifier.fillMaxWidth().clickable(
                    onClick = {
                        viewModel.selectCustomer(customer)
                        showCustomerPicker.value = false
                        viewModel.loadLastVisitForCustomer(customer.id)
                    }
                ),
                shape = RoundedCornerShape(10.dp),
                color = Color(4294507260),
                border = BorderStroke(1.dp, Color(4293060848))
            ) {
                Text(text = customer.name, modifier = Modifier.padding(12.dp))
            }
        }
    }
}
