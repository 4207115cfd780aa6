package com.talvano.app.ui.student

/**
 * Each fetch keeps its own Result; completePaper may succeed with null.
 */
private data class SeriesPurchaseRefresh(
    val exams: Result<List<StudentExamSummary>>,
    val series: Result<List<CompleteExamSeriesDto>>,
    val completePaper: Result<StudentCompletePaperStateDto?>,
    val payments: Result<List<PaymentStatus>>,
)
