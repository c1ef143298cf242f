/*
 * Renders an order-value card in Compose: a numeric text field, an optional currency preview, and
 * a fixed summary box built from string resources. Edits go one way: typing calls
 * viewModel.updateOrderValue, and the card shows whatever formState then holds. Because invoke is
 * a @Composable operator, an instance is called like a function from another composable.
 */
package com.dorrotix.sales.ui.activity

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorrotix.sales.R
import com.dorrotix.sales.ui.theme.IktGreen
import java.text.NumberFormat
import java.util.Locale

internal class OrderValueCardContent(
    private val formState: State<ActivityFormState>,
    private val viewModel: ActivityViewModel,
    private val context: Context,
) {
    @Composable
    operator fun invoke() {
        // Reading formState through `by` inside composition ties this card to the state, so any
        // change to it recomposes the card.
        val state by formState
        Column(
            modifier = Modifier.padding(12.dp),
        ) {
            // The field holds no text of its own and only shows state.orderValue, so whatever
            // updateOrderValue stores, whether kept, changed or dropped, is what appears.
            // KeyboardType.Number only picks the soft keyboard and does not stop other characters
            // from reaching onValueChange.
            OutlinedTextField(
                value = state.orderValue,
                onValueChange = { viewModel.updateOrderValue(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Order value") },
                placeholder = { Text("0") },
                leadingIcon = { Text("Rp") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(8.dp),
            )

            // Empty or unparsable text becomes 0.0 and hides the preview. For example, "15000"
            // parses to 15000.0, "15.000" parses to 15.0 because the dot is read as a decimal
            // point, and "abc" gives 0.0.
            val value = state.orderValue.toDoubleOrNull() ?: 0.0
            // Show the entered amount formatted as Indonesian currency once it is positive
            if (value > 0.0) {
                Spacer(modifier = Modifier.height(6.dp))
                // The id-ID locale fixes the currency symbol and separators whatever the device
                // locale is. A new formatter is made on each recomposition where the value is
                // positive.
                Text(
                    text = NumberFormat.getCurrencyInstance(Locale("id", "ID")).format(value),
                    color = IktGreen,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                )
            }

            Spacer(modifier = Modifier.height(8.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = Color(0xFFFEF3C7),
                border = BorderStroke(1.dp, Color(0xFFFDE68A)),
            ) {
                // This border uses the theme's primaryContainer colour and extraSmall shape, and
                // it is drawn inside the Surface's own amber border.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(1.dp, MaterialTheme.colorScheme.primaryContainer, MaterialTheme.shapes.extraSmall),
                ) {
                    // These strings come from the Context passed to the constructor, not from
                    // stringResource, so they follow that Context's resources.
                    Text(
                        text = context.getString(R.string.label_order_summary),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                    )
                    Text(
                        text = context.getString(R.string.hint_order_value),
                        color = IktGreen,
                        fontSize = 15.sp,
                        fontFamily = FontFamily.Monospace,
                    )
                    Text(
                        text = context.getString(R.string.hint_order_submit),
                        modifier = Modifier.padding(4.dp),
                        color = IktGreen,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}
