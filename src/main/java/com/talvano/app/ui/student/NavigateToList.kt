package com.talvano.app.ui.student

/**
 * Extension that requests navigation by passing the literal "list" to applyNavigation.
 */
fun StudentPortalViewModel.navigateToList() {
    applyNavigation("list")
}
