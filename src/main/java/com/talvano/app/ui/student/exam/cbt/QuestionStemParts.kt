/*
 * Renders the stem of a computer-based exam question as a vertical stack. The stack holds an
 * optional collapsible reading passage, a passage-set badge, either a match-the-pair table or the
 * plain question text, an optional diagram specification and an optional tappable image.
 * QuestionStemContent decides which blocks appear from nullable or blank fields on ExamQuestion
 * and from passageInfo. It passes the caller's font size down, shrinking it for secondary blocks
 * with a 12 sp floor. Passage expansion and image zoom are remembered per question id and per
 * image URL.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.talvano.app.data.exam.PassageGroupInfo
import com.talvano.app.network.model.ExamQuestion
import com.talvano.app.ui.common.ExamMcqLatexText
import com.talvano.app.ui.common.uiTitleWords

/**
 * Public entry point. It places the blocks in a fixed order with 10 dp gaps, so the passage and
 * badge always come before the stem, and the diagram and image always come after it.
 */
@Composable
fun QuestionStemContent(
    question: ExamQuestion,
    preparedStem: String,
    passageInfo: PassageGroupInfo?,
    fontSize: androidx.compose.ui.unit.TextUnit,
    lineHeight: androidx.compose.ui.unit.TextUnit,
    modifier: Modifier = Modifier,
    stemWeight: FontWeight = FontWeight.Bold,
    stemPadding: androidx.compose.ui.unit.Dp = 0.dp
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // A null or blank passage is skipped. The passage font is one sp below the stem font but
        // never under 12 sp, so 16 sp gives 15 sp and 12.5 sp gives 12 sp.
        question.passage_text?.takeIf { it.isNotBlank() }?.let { passage ->
            PassageBlock(
                questionId = question.id,
                passage = passage,
                passageInfo = passageInfo,
                fontSize = (fontSize.value - 1f).coerceAtLeast(12f).sp,
                lineHeight = lineHeight
            )
        }
        // The badge depends only on passageInfo, so it still shows when the question has no
        // passage text. A total of zero hides it.
        if (passageInfo != null && passageInfo.total > 0) {
            PassageSetBadge(passageInfo)
        }
        val matchPair = question.match_pair
        // The match table replaces question_text only when the pair says it is renderable. In that
        // case preparedStem and stemWeight go unused, because they reach only the plain-text
        // branch.
        if (matchPair != null && matchPair.isRenderable()) {
            MatchPairBlock(
                matchPair = matchPair,
                fontSize = fontSize,
                lineHeight = lineHeight,
                modifier = Modifier.padding(vertical = stemPadding)
            )
        } else {
            // The raw text and its prepared KaTeX form are both handed over, and the vertical
            // stemPadding is applied here or on the match table, whichever is drawn.
            ExamMcqLatexText(
                text = question.question_text,
                preparedKatexText = preparedStem,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = stemPadding),
                fontSize = fontSize,
                fontWeight = stemWeight,
                color = ExamCbtColors.ink,
                lineHeight = lineHeight
            )
        }
        // The diagram spec uses the stem size minus two sp, floored at 12 sp, so 18 sp becomes 16
        // sp and 13 sp becomes 12 sp.
        question.diagramSpec?.let { spec ->
            DiagramSpecBlock(spec = spec, fontSize = (fontSize.value - 2f).coerceAtLeast(12f).sp)
        }
        // A blank URL is treated like no image. The figure is capped at 288 dp tall.
        question.question_image_url?.takeIf { it.isNotBlank() }?.let { url ->
            McqImage(url = url, maxHeight = 288.dp, contentDescription = uiTitleWords("Question figure"))
        }
    }
}

/**
 * Shows the passage in a tinted card with a header row that toggles it. When set info is
 * available, an instruction banner naming how many questions share the passage is added.
 */
@Composable
private fun PassageBlock(
    questionId: Long,
    passage: String,
    passageInfo: PassageGroupInfo?,
    fontSize: androidx.compose.ui.unit.TextUnit,
    lineHeight: androidx.compose.ui.unit.TextUnit
) {
    // Starts expanded, and the key is the question id. Moving to a question with a different id
    // resets the passage to shown, while recomposing the same question keeps the student's choice.
    var expanded by remember(questionId) { mutableStateOf(true) }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color(0xFFEFF6FF),
        border = BorderStroke(1.dp, Color(0xFFBFDBFE))
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Uses the same condition as the badge in QuestionStemContent, so the banner and badge
            // appear together.
            if (passageInfo != null && passageInfo.total > 0) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFFEF3C7),
                    border = BorderStroke(1.5.dp, Color(0xFFF59E0B))
                ) {
                    Text(
                        text = "Read the passage and answer the next ${passageInfo.total} question(s).",
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                        color = Color(0xFF78350F),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center
                    )
                }
            }
            // The whole row is the tap target. Clipping before clickable keeps the ripple inside
            // the rounded 8 dp shape.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { expanded = !expanded }
                    .padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = uiTitleWords("Reading passage"),
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF1E40AF),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                // The action label flips with the state, reading Hide while the passage is
                // visible.
                Text(
                    text = uiTitleWords(if (expanded) "Hide" else "Show"),
                    color = Color(0xFF2563EB),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // Collapsing removes the passage from composition entirely instead of only hiding it,
            // so the card shrinks to the header.
            if (expanded) {
                ExamMcqLatexText(
                    text = passage,
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = fontSize,
                    color = Color(0xFF1E293B),
                    lineHeight = lineHeight
                )
            }
        }
    }
}

@Composable
private fun PassageSetBadge(info: PassageGroupInfo) {
    Surface(
        shape = RoundedCornerShape(10.dp),
        color = Color(0xFFEEF2FF),
        border = BorderStroke(1.dp, Color(0xFFC7D2FE))
    ) {
        Text(
            text = "Passage Set A ${info.setNumber} — Q:${info.position} of ${info.total}",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            color = Color(0xFF312E81),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Public so it can be used outside the stem. It draws an optional bold prompt and then the left
 * and right item lists, arranged by the width available.
 */
@Composable
fun MatchPairBlock(
    matchPair: com.talvano.app.network.model.MatchPairStem,
    fontSize: androidx.compose.ui.unit.TextUnit,
    lineHeight: androidx.compose.ui.unit.TextUnit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        matchPair.prompt?.takeIf { it.isNotBlank() }?.let { prompt ->
            ExamMcqLatexText(
                text = prompt,
                modifier = Modifier.fillMaxWidth(),
                fontSize = fontSize,
                fontWeight = FontWeight.Bold,
                color = ExamCbtColors.ink,
                lineHeight = lineHeight
            )
        }
        // Null item lists become empty, so a column then shows only its title.
        val left = matchPair.left.orEmpty()
        val right = matchPair.right.orEmpty()
        // Blank or missing titles fall back to fixed Devanagari headings. The same rule applies to
        // the right title on the next line.
        val leftTitle = matchPair.left_title?.takeIf { it.isNotBlank() } ?: "गट 'अ'"
        val rightTitle = matchPair.right_title?.takeIf { it.isNotBlank() } ?: "गट 'ब'"
        // Column items use one sp less than the stem, with a 12 sp floor, matching the passage
        // sizing.
        val columnFont = (fontSize.value - 1f).coerceAtLeast(12f).sp
        // BoxWithConstraints exposes maxWidth. The 520 dp threshold chooses between the row and
        // the stacked layout.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Side by side on wide layouts, stacked otherwise.
            if (maxWidth >= 520.dp) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    MatchPairColumn(
                        title = leftTitle,
                        items = left,
                        fontSize = columnFont,
                        lineHeight = lineHeight,
                        modifier = Modifier.weight(1f)
                    )
                    // The 1.35 weight gives the right column about 57 percent of the width left
                    // after the 10 dp gap. At 600 dp, 590 dp remains, so the left column gets
                    // about 251 dp and the right column about 339 dp.
                    MatchPairColumn(
                        title = rightTitle,
                        items = right,
                        fontSize = columnFont,
                        lineHeight = lineHeight,
                        modifier = Modifier.weight(1.35f)
                    )
                }
            } else {
                // Below 520 dp the columns stack full width, left above right, with an 8 dp gap.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    MatchPairColumn(
                        title = leftTitle,
                        items = left,
                        fontSize = columnFont,
                        lineHeight = lineHeight,
                        modifier = Modifier.fillMaxWidth()
                    )
                    MatchPairColumn(
                        title = rightTitle,
                        items = right,
                        fontSize = columnFont,
                        lineHeight = lineHeight,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * Renders one side of the match table as a bordered card with a shaded title bar above a list of
 * labelled items.
 */
@Composable
private fun MatchPairColumn(
    title: String,
    items: List<com.talvano.app.network.model.MatchPairItem>,
    fontSize: androidx.compose.ui.unit.TextUnit,
    lineHeight: androidx.compose.ui.unit.TextUnit,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFFF8FAFC),
        border = BorderStroke(1.dp, ExamCbtColors.cardBorder)
    ) {
        Column {
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ExamCbtColors.primarySoft)
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                color = ExamCbtColors.ink,
                fontSize = 13.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Column(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Items are drawn in list order with no sorting or deduplication, so the order
                // from the data is the order shown.
                items.forEach { item ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The label is trimmed and followed by a period, so " a " shows as "a."
                        // and a null label shows as a lone period.
                        Text(
                            text = "${item.label.orEmpty().trim()}.",
                            color = ExamCbtColors.ink,
                            fontSize = fontSize,
                            fontWeight = FontWeight.Bold,
                            lineHeight = lineHeight
                        )
                        // Weight 1 lets the item text take the rest of the row and wrap beside the
                        // label. The label keeps its natural width.
                        ExamMcqLatexText(
                            text = item.text,
                            modifier = Modifier.weight(1f),
                            fontSize = fontSize,
                            color = Color(0xFF1E293B),
                            lineHeight = lineHeight
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the diagram specification as text under a small caption. Nothing is drawn from it as a
 * figure.
 */
@Composable
private fun DiagramSpecBlock(spec: String, fontSize: androidx.compose.ui.unit.TextUnit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFFF8FAFC),
        border = BorderStroke(1.dp, ExamCbtColors.cardBorder)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = uiTitleWords("Figure (specification)"),
                color = Color(0xFF475569),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            ExamMcqLatexText(
                text = spec,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                fontSize = fontSize,
                color = Color(0xFF1E293B)
            )
        }
    }
}

/** Tap to zoom into a full-screen dialog. */
@Composable
fun McqImage(url: String, maxHeight: androidx.compose.ui.unit.Dp, contentDescription: String, modifier: Modifier = Modifier) {
    // Zoom state is keyed by URL, so a new image always starts unzoomed even if the composable
    // stays in place.
    var zoomed by remember(url) { mutableStateOf(false) }
    // Fit keeps the aspect ratio inside a height between 48 dp and maxHeight. CenterStart aligns
    // narrower images to the left edge.
    AsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp, max = maxHeight)
            .clip(RoundedCornerShape(10.dp))
            .clickable { zoomed = true },
        alignment = Alignment.CenterStart,
        contentScale = ContentScale.Fit
    )
    if (zoomed) {
        // Turning off the platform default width lets the dialog cover the whole screen.
        // Dismissing the dialog or tapping the dark backdrop clears the zoom flag.
        Dialog(onDismissRequest = { zoomed = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Box(
                Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.92f)).clickable { zoomed = false },
                contentAlignment = Alignment.Center
            ) {
                // The full-screen copy loads the same URL again, fills the width minus 12 dp
                // padding, and keeps its aspect ratio.
                AsyncImage(
                    model = url,
                    contentDescription = contentDescription,
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
