/*
 * Brand color constants and the gradient brushes built from them. Sky-blue brand tones, navy
 * shades, and paired light and dark surface colors are plain top-level values. A few of them are
 * aliases of the brand color. Each brush function builds a new Brush on every call from those
 * values plus a few inline stops, for the login, shell bar, dashboard hero, call-to-action, page
 * wash and nav bar backgrounds.
 */
package com.talvano.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * The same color as MahatetBrand, as a hex string for code that takes a color string rather than a
 * Compose Color.
 */
const val MahatetRazorpayThemeHex = "#0EA5E9"

val MahatetBrand = Color(0xFF0EA5E9)
val MahatetBrandDark = Color(0xFF0284C7)
val MahatetBrandSoft = Color(0xFFF0F9FF)
val MahatetBrandContainer = Color(0xFFE0F2FE)
/**
 * Indigo, and Accent below, point at MahatetBrand, so changing the brand color changes both.
 */
val MahatetIndigo = MahatetBrand
val MahatetViolet = Color(0xFF6366F1)
val MahatetTeal = Color(0xFF14B8A6)
val MahatetCyan = Color(0xFF06B6D4)
val MahatetCoral = Color(0xFFF97316)
val MahatetCoralDark = Color(0xFFEA580C)
val MahatetAccent = MahatetBrand
val MahatetNavy = Color(0xFF041C2E)
val MahatetNavyDeep = Color(0xFF0A3550)
val MahatetNavyMid = Color(0xFF0B2740)
val MahatetSurfaceLight = Color(0xFFF7FAFC)
val MahatetOnSurfaceLight = Color(0xFF0F172A)
val MahatetSurfaceDark = Color(0xFF1E293B)
val MahatetOnSurfaceDark = Color(0xFFF1F5F9)
val MahatetInk = Color(0xFF0F172A)
val MahatetMuted = Color(0xFF64748B)
val MahatetSoftSky = Color(0xFFEFF6FF)
val MahatetSoftMint = Color(0xFFECFDF5)
val MahatetCardBorder = Color(0xFFE2E8F0)

/**
 * The stops are spaced evenly top to bottom, going from near-black through the navy shades to the
 * dark brand tone.
 */
fun crackTetLoginBackgroundBrush(): Brush =
    Brush.verticalGradient(
        colors = listOf(
            Color(0xFF020B14),
            MahatetNavy,
            MahatetNavyDeep,
            Color(0xFF0C4A6E),
            MahatetBrandDark,
        ),
    )

fun crackTetShellBarBrush(): Brush =
    Brush.horizontalGradient(
        colors = listOf(
            MahatetNavy,
            MahatetNavyDeep,
            Color(0xFF0C4A6E),
            Color(0xFF0369A1),
            MahatetBrand,
        ),
    )

/**
 * With the default start and end, this gradient runs diagonally from the top-left corner to the
 * bottom-right corner of the drawn area.
 */
fun crackTetDashboardHeroBrush(): Brush =
    Brush.linearGradient(
        colors = listOf(
            MahatetNavy,
            MahatetNavyDeep,
            Color(0xFF0C4A6E),
            Color(0xFF0369A1),
            MahatetBrandDark,
        ),
    )

fun crackTetCtaBrush(): Brush =
    Brush.horizontalGradient(
        listOf(
            Color(0xFF38BDF8),
            MahatetBrand,
            MahatetBrandDark,
        ),
    )

/**
 * The soft sky stop at 55% alpha lets whatever lies beneath show through partway down.
 */
fun crackTetPageWashBrush(): Brush =
    Brush.verticalGradient(
        colors = listOf(
            Color(0xFFEAF6FE),
            MahatetBrandSoft,
            MahatetSurfaceLight,
            MahatetSoftSky.copy(alpha = 0.55f),
            MahatetSurfaceLight,
        ),
    )

/**
 * A near-opaque white fades to a faint blue at the bottom.
 */
fun crackTetNavBarBrush(): Brush =
    Brush.verticalGradient(
        listOf(
            Color.White.copy(alpha = 0.98f),
            Color(0xFFF8FBFF),
        ),
    )
