/*
 * Maps the palette constants onto a Material 3 light color scheme and exposes DorroTixSalesTheme,
 * which wraps composable content in MaterialTheme with that scheme and appTypography. Color roles
 * that are not passed to lightColorScheme keep the library's default light values.
 */
package com.dorrotix.sales.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// =====================================================
// STANDARD COLORS
// =====================================================

private val LightColorScheme: ColorScheme = lightColorScheme(
    primary = CrmBlueAction,
    onPrimary = Color.White,
    primaryContainer = CrmBlueLight,
    onPrimaryContainer = CrmBluePrimary,

    background = Color.White,
    onBackground = TextPrimary,

    surface = Color.White,
    onSurface = TextPrimary,
    surfaceVariant = Color.White,
    onSurfaceVariant = TextSecondary,

    outline = BorderSubtle,

    surfaceContainer = Color.White,
    surfaceContainerHigh = Color.White,
    surfaceContainerHighest = Color.White,
    surfaceContainerLow = Color.White,
    surfaceContainerLowest = Color.White
)

// =====================================================
// THEME ENTRY POINT
// =====================================================

// The light scheme is used regardless of darkTheme.
@Composable
fun DorroTixSalesTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Descendants read these values through MaterialTheme.colorScheme and
    // MaterialTheme.typography. Because LightColorScheme sets every surfaceContainer role to
    // white, a surface that takes one of those roles renders white instead of a tinted shade.
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography = appTypography,
        content = content
    )
}
