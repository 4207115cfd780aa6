/*
 * Builds the help centre as one lazy list: fixed header items from FaqScreenLambdas, one card per
 * exam guide from ExamGuideSnapshots.guides, then a heading and one card per entry in
 * CracktetContentData.faqItems. The optional onOpenPath callback is the only route off the screen.
 * Guide cards get it as a remembered no-argument lambda and FAQ cards get it unchanged. When it is
 * null, neither kind of card offers any navigation. Items appear in the order the LazyColumn block
 * emits them.
 */
package com.talvano.app.ui.content

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.theme.MahatetIndigo

/**
 * Help centre: the exam guides and the frequently asked questions. With onOpenPath left null,
 * guides are not clickable and answers show no action button.
 */
@Composable
fun FaqScreen(
    modifier: Modifier = Modifier,
    onOpenPath: ((String) -> Unit)? = null,
) {
    // The gradient runs top to bottom. Its last stop is a warm tint at 40% alpha, so the page
    // bottom fades only slightly.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFFF5F7FF),
                        Color(0xFFF8FAFC),
                        Color(0xFFFFF7ED).copy(alpha = 0.40f),
                    ),
                ),
            ),
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The shared lambdas are passed straight in as item content, so these fixed items build no
        // new lambda on recomposition. They carry no key, so they are placed by index.
        item(content = FaqScreenLambdas.headerCardItem)
        item(content = FaqScreenLambdas.officialExamNoticeItem)
        item(content = FaqScreenLambdas.guidesHeadingItem)
        // Guides are keyed by webPath, which must be unique: two guides with the same path would
        // make the list fail on a duplicate key. remember keeps one click lambda per guide until
        // the callback or the path changes.
        items(ExamGuideSnapshots.guides, key = { it.webPath }) { guide ->
            ExamGuideCard(
                guide = guide,
                onOpen = onOpenPath?.let { open -> remember(open, guide.webPath) { { open(guide.webPath) } } },
            )
        }
        item(content = FaqScreenLambdas.faqHeadingItem)
        // FAQ entries are keyed by question text, so no two questions may be identical.
        items(CracktetContentData.faqItems, key = { it.question }) { faq ->
            FaqItemCard(faq = faq, onOpenPath = onOpenPath)
        }
    }
}

/** One exam guide: title, tagline and its facts as bullets; clickable only when onOpen is given. */
@Composable
internal fun ExamGuideCard(guide: ExamGuideSnapshots.Guide, onOpen: (() -> Unit)? = null) {
    // The click modifier is added only when onOpen is non-null, so a guide without a callback has
    // no ripple and no click semantics.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onOpen != null) Modifier.clickable(onClick = onOpen) else Modifier),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(guide.title, color = Color(0xFF0F172A), fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(guide.tagline, color = MahatetIndigo, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            // Each fact becomes its own bulleted line. An empty facts list leaves just the title
            // and the tagline.
            guide.facts.forEach { fact ->
                Text("\u2022 $fact", color = Color(0xFF475569), fontSize = 13.sp, lineHeight = 18.sp)
            }
        }
    }
}

/** One question and its answer; the action button shows when the item has one and onOpenPath is given. */
@Composable
internal fun FaqItemCard(faq: CracktetContentData.FaqItem, onOpenPath: ((String) -> Unit)? = null) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(faq.question, color = Color(0xFF0F172A), fontSize = 15.sp, fontWeight = FontWeight.Bold, lineHeight = 20.sp)
            Text(faq.answer, color = Color(0xFF475569), fontSize = 13.sp, lineHeight = 18.sp)
            // Copying the two properties into locals lets the null check below smart-cast them for
            // the button.
            val label = faq.actionLabel
            val path = faq.actionPath
            // All three values must be present: an item with only a label or only a path shows no
            // button.
            if (label != null && path != null && onOpenPath != null) {
                // The button passes this item's own path to the caller.
                TextButton(onClick = { onOpenPath(path) }) {
                    Text(label, color = MahatetIndigo, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
