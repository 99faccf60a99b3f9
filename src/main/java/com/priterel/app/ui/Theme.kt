/*
 * Builds a fixed light Material 3 color scheme from two brand colors and applies it to wrapped
 * composable content through MaterialTheme.
 */
package com.priterel.app.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val BrandTeal = Color(0xFF00695C)
val AccentAmber = Color(0xFFFF8F00)

/**
 * Roles not passed here, such as error or tertiary, keep lightColorScheme's defaults.
 */
private val Scheme: ColorScheme = lightColorScheme(
    primary = BrandTeal,
    onPrimary = Color.White,
    secondary = AccentAmber,
    background = Color(0xFFF6F8F7),
    surface = Color.White,
)

@Composable
fun PriteRelTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = Scheme, content = content)
}
