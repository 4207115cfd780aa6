/*
 * Suspending extension that returns the result of repo.myPayments() directly, adding no error
 * handling or transformation.
 */
package com.talvano.app.ui.student

suspend fun StudentPortalViewModel.fetchPayments() = repo.myPayments()
