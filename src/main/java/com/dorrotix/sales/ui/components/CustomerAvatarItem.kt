/*
 * Holds the display data for one customer avatar entry, including its background colour.
 */
package com.dorrotix.sales.ui.components

import androidx.compose.ui.graphics.Color

data class CustomerAvatarItem(
    val name: String,
    val initial: String,
    val bgColor: Color,
    val business: String,
    val phone: String,
)
