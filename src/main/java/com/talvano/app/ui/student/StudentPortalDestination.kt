/*
 * Defines the fixed set of student portal screens, each paired with a route string, and maps a
 * route string back to its screen. All 26 route strings are distinct, so fromRoute's exact-match
 * lookup finds exactly one screen for each known route and falls back to Dashboard for anything
 * else.
 */
package com.talvano.app.ui.student

/**
 * Each subclass is a singleton data object, so screens compare by identity, and a `when` over this
 * sealed type can be exhaustive without an else branch.
 */
sealed class StudentPortalDestination(val route: String) {
    data object Dashboard : StudentPortalDestination("dashboard")
    /**
     * Route strings do not always follow the object name: ExamList uses "list" and TakeExam uses
     * "take". Read routes from the objects or resolve them through fromRoute instead of deriving
     * them from names.
     */
    data object ExamList : StudentPortalDestination("list")
    data object ExamSeries : StudentPortalDestination("exam_series")
    data object MyExams : StudentPortalDestination("my_exams")
    data object CompletePaper : StudentPortalDestination("complete_paper")
    data object ExamSeriesPurchase : StudentPortalDestination("exam_series_purchase")
    data object Payment : StudentPortalDestination("payment")
    data object Result : StudentPortalDestination("result")
    data object Plans : StudentPortalDestination("plans")
    data object Subscriptions : StudentPortalDestination("subscriptions")
    data object Payments : StudentPortalDestination("payments")
    data object Offers : StudentPortalDestination("offers")
    data object Leaderboard : StudentPortalDestination("leaderboard")
    data object Analytics : StudentPortalDestination("analytics")
    data object Profile : StudentPortalDestination("profile")
    data object AboutMahatet : StudentPortalDestination("about_mahatet")
    data object Faq : StudentPortalDestination("faq")
    data object TetUpdates : StudentPortalDestination("tet_updates")
    data object LegalPrivacy : StudentPortalDestination("legal_privacy")
    data object LegalTerms : StudentPortalDestination("legal_terms")
    data object SyllabusPaper1 : StudentPortalDestination("syllabus_paper_1")
    data object SyllabusPaper2 : StudentPortalDestination("syllabus_paper_2")
    data object TakeExam : StudentPortalDestination("take")
    data object ExamInstructions : StudentPortalDestination("instructions")
    data object ExamReview : StudentPortalDestination("exam_review")
    data object Web : StudentPortalDestination("web")

    companion object {
        // Matching is exact and case-sensitive. For example, "faq" gives Faq, while "FAQ", "" or
        // "faq/1" all fall through to Dashboard, so an unknown route never throws. A new
        // destination must also be listed here, or its route will silently resolve to Dashboard.
        fun fromRoute(route: String): StudentPortalDestination = when (route) {
            Dashboard.route -> Dashboard
            ExamList.route -> ExamList
            ExamSeries.route -> ExamSeries
            MyExams.route -> MyExams
            CompletePaper.route -> CompletePaper
            ExamSeriesPurchase.route -> ExamSeriesPurchase
            Payment.route -> Payment
            Result.route -> Result
            Plans.route -> Plans
            Subscriptions.route -> Subscriptions
            Payments.route -> Payments
            Offers.route -> Offers
            Leaderboard.route -> Leaderboard
            Analytics.route -> Analytics
            Profile.route -> Profile
            AboutMahatet.route -> AboutMahatet
            Faq.route -> Faq
            TetUpdates.route -> TetUpdates
            LegalPrivacy.route -> LegalPrivacy
            LegalTerms.route -> LegalTerms
            SyllabusPaper1.route -> SyllabusPaper1
            SyllabusPaper2.route -> SyllabusPaper2
            TakeExam.route -> TakeExam
            ExamInstructions.route -> ExamInstructions
            ExamReview.route -> ExamReview
            Web.route -> Web
            else -> Dashboard
        }
    }
}
