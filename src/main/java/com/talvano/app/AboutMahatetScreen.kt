/*
 * Builds the MAHA TET about screen and the two syllabus paper screens as scrollable lists on one
 * shared background. The about screen wires its caller's navigation callbacks to tiles and
 * buttons. The syllabus screens take no arguments and pass a fixed title, class range and accent
 * color to one private layout. The guide and FAQ entries are looked up in bundled content each
 * time the properties are read. The fixed tiles, labels and notices come from
 * AppScreenLambdas.MainActivityScreens.
 */
package com.talvano.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.content.CracktetContentData
import com.talvano.app.ui.content.ExamGuideCard
import com.talvano.app.ui.content.ExamGuideSnapshots
import com.talvano.app.ui.content.FaqItemCard
import com.talvano.app.ui.theme.MahatetIndigo

/** The MAHA TET guide from the bundled exam guides. */
private val mahaTetGuide: ExamGuideSnapshots.Guide?
    get() = ExamGuideSnapshots.guides.firstOrNull { it.webPath == "exams/maha-tet" }

/** The bundled FAQ answers about MAHA TET. */
private val mahaTetFaqs: List<CracktetContentData.FaqItem>
    get() = CracktetContentData.faqItems.filter { it.question.contains("MAHA TET") }

/**
 * Shared page frame. The list fills the screen over a three-stop vertical gradient whose last stop
 * is at 40% alpha. It has 16dp side padding, 28dp bottom padding and 12dp between items, and
 * callers add their items through the LazyListScope builder.
 */
@Composable
private fun ContentPage(content: LazyListScope.() -> Unit) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFF5F7FF), Color(0xFFF8FAFC), Color(0xFFFFF7ED).copy(alpha = 0.40f)))),
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

/**
 * About MAHA TET: the guide, the Paper I / Paper II tiles (opening the syllabus pages), what the app
 * offers and the official-exam notice. "Take a mock" and "Browse exams" show only when given.
 */
@Composable
fun AboutMahatetScreen(
    onOpenSyllabusPaper1: () -> Unit,
    onOpenSyllabusPaper2: () -> Unit,
    onOpenTetUpdates: () -> Unit,
    onOpenFaq: () -> Unit,
    onTakeMock: (() -> Unit)? = null,
    onBrowseExams: (() -> Unit)? = null,
) {
    ContentPage {
        // firstOrNull yields null when no bundled guide has the "exams/maha-tet" path. In that
        // case no card item is added and the page starts with the paper tiles.
        mahaTetGuide?.let { guide -> item { ExamGuideCard(guide) } }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Both tiles use weight(1f), so they split the row width evenly after the 10dp
                // gap. The onClick overload of Surface makes the whole tile tappable.
                Surface(
                    onClick = onOpenSyllabusPaper1,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(14.dp),
                    color = Color(0xFFEFF6FF),
                    border = BorderStroke(1.dp, Color(0xFFBFDBFE)),
                    content = AppScreenLambdas.MainActivityScreens.paperOneTileContent,
                )
                Surface(
                    onClick = onOpenSyllabusPaper2,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(14.dp),
                    color = Color(0xFFF0F9FF),
                    border = BorderStroke(1.dp, Color(0xFFBAE6FD)),
                    content = AppScreenLambdas.MainActivityScreens.paperTwoTileContent,
                )
            }
        }
        item(content = AppScreenLambdas.MainActivityScreens.whatYouGetItem)
        // The row item is added only when at least one callback is present, so an empty row never
        // takes up list spacing. If only onTakeMock is given, the row holds a single button.
        if (onTakeMock != null || onBrowseExams != null) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    onTakeMock?.let {
                        OutlinedButton(onClick = it, content = AppScreenLambdas.MainActivityScreens.takeMockButtonLabel)
                    }
                    onBrowseExams?.let {
                        OutlinedButton(onClick = it, content = AppScreenLambdas.MainActivityScreens.browseExamsButtonLabel)
                    }
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // These two labels are built inline and pass through uiTitleWords. The mock and
                // browse labels are raw strings from AppScreenLambdas.
                TextButton(onClick = onOpenTetUpdates) {
                    Text(uiTitleWords("Exam updates"), color = MahatetIndigo, fontWeight = FontWeight.SemiBold)
                }
                TextButton(onClick = onOpenFaq) {
                    Text(uiTitleWords("FAQ"), color = MahatetIndigo, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        // The official-exam notice is always the last item, whichever optional rows were added.
        item(content = AppScreenLambdas.MainActivityScreens.officialExamNoticeItem)
    }
}

/** Syllabus page of one paper: its title and classes, the MAHA TET guide and the MAHA TET answers. */
@Composable
private fun SyllabusPaperScreen(title: String, classes: String, accent: Color) {
    ContentPage {
        item {
            Column {
                Text(title, color = accent, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                Text(classes, color = Color(0xFF475569), fontSize = 13.sp)
            }
        }
        // This uses the same nullable guide lookup as the about screen. A missing guide skips the
        // card, and the FAQ items follow the header directly.
        mahaTetGuide?.let { guide -> item { ExamGuideCard(guide) } }
        // Only answers whose question contains the exact, case-sensitive text "MAHA TET" are
        // shown. The question text is the item key, so each matching question must be distinct
        // within the list.
        items(mahaTetFaqs, key = { it.question }) { FaqItemCard(it) }
        item(content = AppScreenLambdas.MainActivityScreens.syllabusOfficialExamNoticeItem)
    }
}

@Composable
fun SyllabusPaperOneScreen() {
    // The title, class range and blue accent match paperOneTileContent, so the tile and the page
    // it opens read the same.
    SyllabusPaperScreen("TET Paper I", "Classes 1\u20135 syllabus", Color(0xFF1D4ED8))
}

@Composable
fun SyllabusPaperTwoScreen() {
    // The title, class range and sky-blue accent match paperTwoTileContent. A change here should
    // be mirrored in that tile.
    SyllabusPaperScreen("TET Paper II", "Classes 6\u20138 syllabus", Color(0xFF0EA5E9))
}
