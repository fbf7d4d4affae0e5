/*
 * Builds the app's Material 3 theme from two fixed color schemes. KarmanTheme picks one and wraps
 * content in MaterialTheme, following the system dark setting unless the caller passes darkTheme.
 */
package ru.daltatec.karman.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val Dark = darkColorScheme(
    primary = Color(0xFF9CC7FF),
    onPrimary = Color(0xFF00315C),
    background = Color(0xFF0E1013),
    surface = Color(0xFF121417),
    onSurface = Color(0xFFE3E6EA),
    surfaceVariant = Color(0xFF1E2228),
    onSurfaceVariant = Color(0xFFB8BEC7)
)

/**
 * Only three roles are set here, so every other role, onPrimary included, keeps the
 * lightColorScheme default.
 */
private val Light = lightColorScheme(
    primary = Color(0xFF1F5FA8),
    background = Color(0xFFF2F3F5),
    surface = Color(0xFFFAFAFC),
)

@Composable
fun KarmanTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) Dark else Light,
        content = content,
    )
}
