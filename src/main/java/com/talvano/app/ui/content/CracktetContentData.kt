/*
 * Holds the fixed help content that UI screens show: FAQ entries, update cards, a dates banner and
 * tiles for guests. It also turns notice rows from the network model into the same update-card
 * shape. tetUpdatesFromNotices reads each notice and fills every card field from a fallback chain,
 * so a sparse row still yields a complete card. formatNoticeChip reduces raw date strings to a
 * short day-and-month label. Nothing here is mutable: the lists are built once, when the object is
 * initialized, and then only read.
 */
package com.talvano.app.ui.content

import com.talvano.app.network.model.MahatetNoticeItem
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * As a Kotlin object, its lists and banner are created together on first access and then shared by
 * every caller.
 */
object CracktetContentData {
    /**
     * actionLabel and actionPath are left null for plain answers; in the list below, only the last
     * entry sets both, and its path is relative, with no leading slash.
     */
    data class FaqItem(
        val question: String,
        val answer: String,
        val actionLabel: String? = null,
        val actionPath: String? = null,
    )

    /**
     * dateLabel is display text, never parsed again. linkUrl may hold an absolute URL taken from a
     * notice, a relative path built from a slug, or null when no link exists.
     */
    data class TetUpdateItem(
        val title: String,
        val source: String,
        val summary: String,
        val dateLabel: String,
        val linkUrl: String? = null,
    )

    /**
     * listOf keeps declaration order, so reordering these entries reorders them wherever the list
     * is shown in sequence.
     */
    val faqItems = listOf(
        FaqItem(
            question = "What is TalvaNo?",
            answer = "TalvaNo is an online mock-test platform for Maharashtra and banking competitive exams — including MPSC, Police Bharti, Talathi, Banking, MAHA TET, ZP and Forest/PSU. Practice timed MCQs, get instant scores, solutions and performance reports on the website and in this app when series are published.",
        ),
        FaqItem(
            question = "How do I unlock more mock tests?",
            answer = "Open the Exam store, pick a domain (for example MPSC), then buy or start a trial on a series. That unlocks every test in the series — the same Domain → Series flow as the website.",
        ),
        FaqItem(
            question = "Where are the series I already bought?",
            answer = "Open My series (same as My exams on the website). Owned and trial series are listed there. You can also start unlocked tests from Exam list.",
        ),
        FaqItem(
            question = "What is Complete Paper?",
            answer = "Complete Paper is a full-length mock product, listed separately from exam series — matching the website Complete Paper page.",
        ),
        FaqItem(
            question = "Does TalvaNo provide video lectures or live classes?",
            answer = "No. TalvaNo is an online mock-test platform only. We do not offer video courses or live classes. You practice with timed online MCQs, get instant scores and detailed solutions across your exam series.",
        ),
        FaqItem(
            question = "Are mock tests available in Marathi?",
            answer = "Yes. Many series offer Marathi and English papers. Set your preferred language in your profile or choose per test when the paper supports it.",
        ),
        FaqItem(
            question = "Is the Android app live on Play Store?",
            answer = "You are using the TalvaNo Android app build. Public Play Store listing may still show as coming soon on the website. Timed mocks, results and series use the same login as mockportal.example. No video content; practice only.",
        ),
        FaqItem(
            question = "What is MAHA TET?",
            answer = "MAHA TET (Maharashtra Teacher Eligibility Test) is a state-level qualifying exam conducted by MSCE Pune. Paper I is for Classes 1–5 and Paper II for Classes 6–8. It is one of several exam tracks available on TalvaNo.",
        ),
        FaqItem(
            question = "What is the MAHA TET exam pattern?",
            answer = "Each paper has 150 objective MCQs, 150 marks, duration 2.5 hours, with no negative marking. Sections include Child Development & Pedagogy (30), Language I (30), Language II (30), and subject areas (60). The official exam is offline OMR.",
        ),
        FaqItem(
            question = "What are the qualifying marks for MAHA TET?",
            answer = "General category: 60% (90 out of 150). OBC/SC/ST: 55% (~82–83 out of 150). MSCE decides final cut-offs — always confirm in the official notification.",
        ),
        FaqItem(
            question = "Can I prepare for both MAHA TET Paper I and Paper II?",
            answer = "Yes. One TalvaNo account can unlock mocks for both papers when they are published in your series. CDP and language sections overlap, so preparing for both saves time.",
        ),
        FaqItem(
            question = "What is MPSC Group C pattern?",
            answer = "Group C usually starts with a Combined Prelims of about 100 MCQs (GS, Maharashtra focus, arithmetic & intelligence), then cadre-wise Mains (language + post paper). Clerk/Tax cadres often need GCC typing. Confirm CBT/OMR mode, marks and negative marking on mpsc.gov.in.",
        ),
        FaqItem(
            question = "What is Maharashtra Police Constable written pattern?",
            answer = "After PET/PST, the written paper is typically 100 MCQs in 90 minutes (Marathi medium): Maths 25, Intelligence 25, Marathi grammar 25, GK & current affairs 25. Candidates often need at least 40% in written. Physical standards and PET scoring follow the Police recruitment rules.",
        ),
        FaqItem(
            question = "How do IBPS Clerk / PO Prelims work?",
            answer = "Prelims are usually 100 questions in 60 minutes with sectional timing and about 0.25 negative marking. Clerk covers English, Numerical Ability and Reasoning. PO is similar with Quant/Reasoning/English. Mains adds GA/banking awareness (and descriptive for PO). Always confirm the latest IBPS/SBI notice.",
        ),
        FaqItem(
            question = "Where can I read full exam guides?",
            answer = "Open the website exam guides (TalvaNo → Exams) for MPSC Group A/B/C, Police Bharti, MAHA TET, Talathi and Banking — pattern tables, syllabus maps, documents checklist and official links. In the app, use Exam store for series and FAQ for quick patterns.",
        ),
        FaqItem(
            question = "Payment issue — who do I contact?",
            answer = "Email support using the address on the Contact page with your transaction ID and registered email. We will verify the payment and restore access if needed.",
            actionLabel = "Open Contact page",
            actionPath = "mahatet/contact",
        ),
    )

    /**
     * These fixed cards leave linkUrl null and use free-text date labels instead of the short date
     * form that formatNoticeChip produces.
     */
    val tetUpdates = listOf(
        TetUpdateItem(
            title = "MPSC & competitive exam notices",
            source = "TalvaNo",
            summary = "Watch official MPSC, Police, Talathi and Banking notifications. Confirm dates and eligibility on the government portals before applying.",
            dateLabel = "Ongoing",
        ),
        TetUpdateItem(
            title = "MAHA TET cycle updates",
            source = "MSCE Pune",
            summary = "Teacher Eligibility Test Paper I & II application and exam windows are published by MSCE Pune. Verify fees and eligibility on the official notification.",
            dateLabel = "Seasonal",
        ),
        TetUpdateItem(
            title = "Pavitra Portal teacher recruitment",
            source = "Education Dept",
            summary = "State teacher bharti cycles often need a valid TET qualification. Keep certificates ready when applying on Pavitra Portal.",
            dateLabel = "Ongoing",
        ),
    )

    val keyDatesBanner =
        "Exam dates change by notification. Always confirm MPSC, Police, Banking and MAHA TET schedules on the official portals — then practise timed mocks here."

    /**
     * marathi holds the Devanagari caption next to the English title, and webPath is a relative
     * path like FaqItem.actionPath; every tile in the list sets it.
     */
    data class GuestFeature(
        val title: String,
        val subtitle: String,
        val marathi: String,
        val webPath: String? = null,
    )

    val guestFeatures = listOf(
        GuestFeature("Multi-exam guides", "MPSC · Police · TET · Banking patterns", "सर्व परीक्षा माहिती", "exams/mpsc"),
        GuestFeature("FAQ & help", "Mocks, payments and account answers", "सतत विचारले जाणारे प्रश्न", "mahatet/faq"),
        GuestFeature("Marathi + English", "Bilingual MCQs across exam series", "मराठी व इंग्रजी", "mahatet/marathi-medium"),
        GuestFeature("Job alerts", "Exam notices and recruitment updates", "नोकरी सूचना", "mahatet/notices"),
    )

    /**
     * Because of mapNotNull, a notice without a usable title is dropped, so the result can be
     * shorter than the input; the remaining cards keep their input order, and an empty input gives
     * an empty list.
     */
    fun tetUpdatesFromNotices(rows: List<MahatetNoticeItem>): List<TetUpdateItem> =
        rows.mapNotNull { item ->
            val title = item.title?.trim().orEmpty()
            /**
             * Titles are trimmed first, so a null or whitespace-only title removes the whole
             * notice.
             */
            if (title.isEmpty()) return@mapNotNull null
            /**
             * Blank strings count as missing, so an empty organization falls through to the
             * category label and then to "TalvaNo".
             */
            val source = item.organization?.trim()?.takeIf { it.isNotEmpty() }
                ?: item.category_label?.trim()?.takeIf { it.isNotEmpty() }
                ?: "TalvaNo"
            /**
             * The excerpt wins when it is non-blank. Otherwise each present date adds a phrase,
             * and the phrases are joined with " · ", so a notice with only an end and an exam date
             * reads "until <chip> · Exam <chip>". The tap prompt appears only when all three dates
             * are null, because joining an empty list gives "".
             */
            val summary = item.excerpt?.trim()?.takeIf { it.isNotEmpty() }
                ?: listOfNotNull(
                    item.application_start_date?.let { "Apply from ${formatNoticeChip(it)}" },
                    item.application_end_date?.let { "until ${formatNoticeChip(it)}" },
                    item.exam_date?.let { "Exam ${formatNoticeChip(it)}" },
                ).joinToString(" · ").ifBlank { "Tap to read the full update." }
            /**
             * The label prefers the exam date, then the publish date, then the application end
             * date; the start date is never used here. When all three are null, formatNoticeChip
             * returns "Update".
             */
            val dateLabel = formatNoticeChip(
                item.exam_date ?: item.published_at ?: item.application_end_date
            )
            /**
             * Link priority is apply URL, then notification URL, then a relative notices path
             * built from the slug. Blank values are skipped at each step, and the result is null
             * when all three are blank or missing.
             */
            val linkUrl = item.apply_url?.trim()?.takeIf { it.isNotEmpty() }
                ?: item.notification_url?.trim()?.takeIf { it.isNotEmpty() }
                ?: item.slug?.trim()?.takeIf { it.isNotEmpty() }?.let { "mahatet/notices/$it" }
            TetUpdateItem(
                title = title,
                source = source,
                summary = summary,
                dateLabel = dateLabel,
                linkUrl = linkUrl,
            )
        }

    /**
     * Gives a short "d MMM" label for a date string, or the word "Update" whenever the input
     * cannot be read as a date.
     */
    private fun formatNoticeChip(raw: String?): String {
        // Keeping only the first ten characters lets timestamps with a time part reduce to their
        // date, and a null input becomes "", which fails the check below.
        val day = raw?.trim()?.take(10).orEmpty()
        // The regex checks only the digit layout. SimpleDateFormat is lenient by default, so
        // out-of-range fields roll over into a later date instead of failing.
        if (!day.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) return "Update"
        // runCatching is inline, so the `return "Update"` inside it exits formatNoticeChip
        // directly, and any exception from parsing or formatting falls through to getOrElse.
        return runCatching {
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day) ?: return "Update"
            // Both formatters use Locale.US, so month names are English whatever the device
            // locale, and "d" drops the leading zero, so day 07 prints as 7. New formatter
            // instances are made on each call instead of sharing one SimpleDateFormat across
            // threads.
            SimpleDateFormat("d MMM", Locale.US).format(date)
        }.getOrElse { "Update" }
    }
}
