/*
 * Suspending extension on StudentPortalViewModel that returns repo.myCompletePaper() unchanged,
 * with no handling of its own.
 */
package com.talvano.app.ui.student

suspend fun StudentPortalViewModel.fetchCompletePaper() = repo.myCompletePaper()
