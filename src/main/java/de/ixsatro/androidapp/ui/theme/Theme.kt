/*
 * Supplies the app's Material 3 theme: one composable wraps its content in MaterialTheme. It picks
 * a dark or light color scheme built from three fixed colors and applies the Typography defined
 * alongside.
 */
package de.ixsatro.androidapp.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * These are ARGB values with a fully opaque 0xFF alpha byte; any color role not set below keeps
 * the Material default of lightColorScheme or darkColorScheme.
 */
private val GlsGreen = Color(0xFF1B5E20)
private val GlsGreenLight = Color(0xFF4C8C4A)
private val GlsAccent = Color(0xFFFFA000)

private val LightColors: ColorScheme = lightColorScheme(
    primary = GlsGreen,
    secondary = GlsGreenLight,
    tertiary = GlsAccent
)
/**
 * The two greens swap roles in dark mode, so the lighter shade becomes primary, while the accent
 * stays tertiary in both schemes.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = GlsGreenLight,
    secondary = GlsGreen,
    tertiary = GlsAccent
)

/**
 * darkTheme defaults to the system setting, but a caller can force a scheme; passing false gives
 * LightColors whatever the device setting.
 */
@Composable
fun GolfLivescoring24Theme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = Typography,
        content = content
    )
}
