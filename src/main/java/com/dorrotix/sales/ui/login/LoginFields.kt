/*
 * Provides two styled wrappers around Material3 controls for the login form: a full-width outlined
 * text field and a button in the brand colour, both with 10dp rounded corners. Callers keep the
 * field's text themselves and pass it back in through value and onValueChange.
 */
package com.dorrotix.sales.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.dorrotix.sales.ui.theme.PrimaryBrand

/** Text field of the login form; a password keyboard hides what is typed. */
@Composable
fun MeatTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    singleLine: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // fillMaxWidth is chained after the caller's modifier, so the field always spans the width
    // whatever modifier is passed in.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = singleLine,
        keyboardOptions = keyboardOptions,
        visualTransformation = if (keyboardOptions.keyboardType == KeyboardType.Password) {
            // Masking depends only on keyboardType: KeyboardType.Password shows dots and every
            // other type shows plain text. There is no separate visibility toggle.
            PasswordVisualTransformation()
        } else {
            VisualTransformation.None
        },
        shape = RoundedCornerShape(10.dp),
    )
}

/**
 * Passes onClick, enabled and the content lambda through unchanged, and only fixes the shape and
 * colours: brand container and white content.
 */
@Composable
fun MeatButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(containerColor = PrimaryBrand, contentColor = Color.White),
        content = content,
    )
}
