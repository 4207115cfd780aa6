package com.talvano.app.ui.student

/**
 * Separate Results let one failed fetch leave the other three usable.
 */
private data class BootstrapFetchBundle(
    val exams: Result<List<StudentExamSummary>>,
    val papers: Result<List<StudentCompletePaperStateDto>>,
    val series: Result<List<CompleteExamSeriesDto>>,
    val promotions: Result<List<PromoBannerDto>>,
)
