package com.talvano.app.ui.student

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// Fetches exams and payment history concurrently and returns both results as a pair.
suspend fun StudentPortalViewModel.loadExamsAndPayments() = coroutineScope {
    val e = async { repo.myExams() }
    val p = async { repo.myPayments() }
    // Awaiting only after both starts keeps the requests concurrent; one failure cancels the
    // other.
    e.await() to p.await()
}
