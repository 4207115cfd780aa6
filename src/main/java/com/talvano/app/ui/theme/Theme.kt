/*
 * Wraps content in a Material 3 theme with a light or dark colour scheme built from the brand
 * colour constants, the AppShapes corner sizes and default Typography.
 */
package com.talvano.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Sets the container, surfaceContainerHigh and outline roles for light mode; every other role
 * keeps the lightColorScheme default.
 */
private val LightColors = lightColorScheme(
    primary = MahatetBrand,
    onPrimary = Color.White,
    primaryContainer = MahatetBrandContainer,
    onPrimaryContainer = MahatetInk,
    secondary = MahatetTeal,
    tertiary = MahatetCoral,
    background = MahatetSurfaceLight,
    onBackground = MahatetOnSurfaceLight,
    surface = MahatetSurfaceLight,
    onSurface = MahatetOnSurfaceLight,
    surfaceContainerHigh = MahatetBrandSoft,
    outline = MahatetCardBorder,
)

/**
 * Sets fewer roles than the light scheme, so containers and outline keep the darkColorScheme
 * defaults.
 */
private val DarkColors = darkColorScheme(
    primary = MahatetBrand,
    onPrimary = Color.White,
    secondary = MahatetTeal,
    tertiary = MahatetCoral,
    background = MahatetSurfaceDark,
    onBackground = MahatetOnSurfaceDark,
    surface = MahatetSurfaceDark,
    onSurface = MahatetOnSurfaceDark,
)

/**
 * darkTheme follows the system setting unless the caller passes a value.
 */
@Composable
fun CrackTETTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        shapes = AppShapes,
        typography = Typography(),
        content = content,
    )
}
