/*
 * Holds a fixed, in-code catalogue of exam guide summaries that a screen can show without a
 * network call. The nested record type bundles the display text for one exam with a relative web
 * path, and the single list instantiates it nine times in a fixed order. Nothing here mutates,
 * filters or sorts the data; whatever the list order is becomes the order a caller sees. Changing
 * a guide means editing its literal entry here.
 */
package com.talvano.app.ui.content

/**
 * As a Kotlin object, its single instance is created on first access, so the list is built once
 * and then shared by every caller for the life of the process.
 */
object ExamGuideSnapshots {
    /**
     * One exam's card content: title and tagline are short display strings, with the tagline using
     * " · " and "→" as inline separators rather than separate fields. Facts are already-formatted
     * sentences, between three and five per entry in this list, so any bullet styling is left to
     * the caller. webPath is stored without a leading slash (for example "exams/banking"), so the
     * code that turns it into a full address must supply the base and separator itself.
     */
    data class Guide(
        val title: String,
        val tagline: String,
        val facts: List<String>,
        val webPath: String,
    )

    /**
     * Read-only list of nine guides built with listOf, so callers cannot add or remove entries
     * through this reference. Each webPath here is unique, which makes it usable as a stable key
     * where titles might be reworded. Three entries (Banking, ZP & Panchayat, Forest & PSU) say in
     * their tagline and a fact that timed mocks are not yet available, so that text must be edited
     * by hand once they are.
     */
    val guides = listOf(
        Guide(
            title = "MPSC Group C",
            tagline = "Clerk · Tax Assistant · AMVI · Industry Inspector",
            facts = listOf(
                "Prelims: typically 100 MCQs covering GS, MH focus, arithmetic & intelligence",
                "Mains: language paper + cadre-specific paper",
                "Typing (GCC) often required for clerk / tax cadres",
                "Apply only on mpsc.gov.in / mpsconline.gov.in",
            ),
            webPath = "exams/mpsc-group-c",
        ),
        Guide(
            title = "Police Bharti (Constable)",
            tagline = "PET/PST → Marathi written → medical",
            facts = listOf(
                "Written: 100 marks · 90 minutes · 4×25 sections",
                "Maths · Intelligence · Marathi grammar · GK & current affairs",
                "Physical usually comes first; often need ~50% PET to reach written",
                "Written medium is typically Marathi",
            ),
            webPath = "exams/police-bharti",
        ),
        Guide(
            title = "MAHA TET",
            tagline = "Paper I (1–5) · Paper II (6–8)",
            facts = listOf(
                "150 MCQs · 150 marks · 2.5 hours · no negative marking",
                "CDP is 30 marks on both papers — study it first",
                "Qualifying: usually Gen 60% · reserved ~55%",
                "Official: mahatet.in / MSCE Pune",
            ),
            webPath = "exams/maha-tet",
        ),
        Guide(
            title = "MPSC Group A (Rajyaseva)",
            tagline = "Prelims GS + CSAT → Mains → Interview",
            facts = listOf(
                "Prelims Paper I GS + Paper II CSAT (usually qualifying)",
                "Build 12–18 month GS notes for Maharashtra + national topics",
                "Confirm age, attempts and optionals on the State Service notice",
            ),
            webPath = "exams/mpsc-group-a",
        ),
        Guide(
            title = "MPSC Group B Combined",
            tagline = "PSI · STI · ASO written track",
            facts = listOf(
                "Screening + Mains as per Combined advertisement",
                "PSI adds PET/PST after written — train physical early",
                "Marathi + GK + intelligence decide many ranks",
            ),
            webPath = "exams/mpsc-group-b",
        ),
        Guide(
            title = "Banking (IBPS / SBI)",
            tagline = "Clerk & PO Prelims → Mains · mocks coming soon",
            facts = listOf(
                "Prelims: 100 Q in 60 min with sectional timing",
                "Usually 0.25 negative marking — confirm the CRP notice",
                "Clerk Mains adds GA/FA; PO adds descriptive + interview stages",
                "Guide is live on the website; timed store series coming soon",
                "Official: ibps.in · sbi.co.in/careers",
            ),
            webPath = "exams/banking",
        ),
        Guide(
            title = "Talathi",
            tagline = "Revenue written — Marathi heavy",
            facts = listOf(
                "Focus: Marathi, arithmetic, MH GK, revenue / RTI basics",
                "Some years under MPSC Group C; some years district drive",
                "Practise in the same medium as your application form",
            ),
            webPath = "exams/talathi",
        ),
        Guide(
            title = "ZP & Panchayat",
            tagline = "Gram Sevak · ZP clerk · mocks coming soon",
            facts = listOf(
                "District / ZP written MCQ — Marathi, GK, arithmetic, rural development",
                "Post rules differ by district notice",
                "Guide is live on the website; timed store series coming soon",
            ),
            webPath = "exams/zp-panchayat",
        ),
        Guide(
            title = "Forest & PSU",
            tagline = "Forest Guard · MSEDCL · MSRTC · mocks coming soon",
            facts = listOf(
                "Written + PET/skill as per each corporation or Forest notice",
                "Do not mix Forest Guard and MSEDCL syllabi",
                "Guide is live on the website; timed store series coming soon",
            ),
            webPath = "exams/forest-psu",
        ),
    )
}
