package com.talvano.app.ui.onboarding

import androidx.compose.ui.graphics.vector.ImageVector

/** A single onboarding slide's content. */
private data class OnboardingPage(
    val title: String,
    val body: String,
    val icon: ImageVector,
    val bullets: List<String>,
)
