/*
 * Describes one selectable activity card: key, title, icon and accent color, with badge and
 * description defaulting empty.
 */
package com.dorrotix.sales.ui.activity

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class ActivityCardOption(
    val key: String,
    val title: String,
    val badge: String = "",
    val icon: ImageVector,
    val accentColor: Color,
    val desc: String = ""
)
