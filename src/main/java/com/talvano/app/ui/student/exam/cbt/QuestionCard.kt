/*
 * Renders one exam question as a card: a header row with the question-number badge and a
 * caller-supplied toolbar, then one vertically scrolling column holding the stem and a
 * caller-supplied options block. OptionCard draws one answer choice with a lettered key circle,
 * the option text, an optional image, and animated border, background and press feedback. Text
 * sizes and padding come from ExamCbtTextSize, and reader mode adds 4 units of padding in both
 * composables. Neither composable holds selection state: QuestionCard only places the slots it is
 * given, and OptionCard draws whatever `selected` it receives and reports taps through onSelect.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvano.app.data.exam.PassageGroupInfo
import com.talvano.app.data.exam.QuestionDisplayTexts
import com.talvano.app.network.model.ExamQuestion
import com.talvano.app.ui.common.ExamMcqLatexText
import com.talvano.app.ui.common.uiTitleWords

/**
 * The toolbar and options slots are composed inside the card, so the caller decides what they
 * contain. The options end up in the same scroll container as the stem, below it.
 */
@Composable
fun QuestionCard(
    question: ExamQuestion,
    questionNumber: Int,
    display: QuestionDisplayTexts?,
    passageInfo: PassageGroupInfo?,
    textSize: ExamCbtTextSize,
    readerMode: Boolean,
    toolbar: @Composable () -> Unit,
    options: @Composable () -> Unit,
    modifier: Modifier = Modifier
) {
    // Extra padding for the stem only, in dp: contentPad 12 in reader mode gives 16.dp, or 12.dp
    // otherwise. The options do not receive it.
    val pad = (textSize.contentPad + if (readerMode) 4f else 0f).dp
    val scroll = rememberScrollState()
    // Scroll back to the top whenever a different question is shown
    LaunchedEffect(question.id) { scroll.scrollTo(0) }

    Surface(
        modifier = modifier.fillMaxSize(),
        shape = RoundedCornerShape(ExamCbtSpacing.cardRadius),
        color = ExamCbtColors.cardBg,
        tonalElevation = 0.dp,
        shadowElevation = 1.dp,
        border = BorderStroke(1.dp, ExamCbtColors.cardBorder)
    ) {
        // Top and bottom insets are fixed (10.dp and 12.dp), while the side insets follow the
        // shared card spacing.
        Column(
            Modifier
                .fillMaxSize()
                .padding(start = ExamCbtSpacing.cardPad, top = 10.dp, end = ExamCbtSpacing.cardPad, bottom = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = ExamCbtColors.primarySoft,
                    tonalElevation = 0.dp,
                    shadowElevation = 0.dp
                ) {
                    // A String plus an Int concatenates, so the badge shows the result of
                    // uiTitleWords("Q") followed directly by the number, with no separator.
                    Text(
                        uiTitleWords("Q") + questionNumber,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                        color = ExamCbtColors.primary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                // The weighted spacer takes the free width, which pushes the toolbar to the end
                // edge.
                Spacer(Modifier.weight(1f))
                toolbar()
            }
            Spacer(Modifier.height(8.dp))
            // weight(1f) gives this column all the height left after the header and the 8.dp gap.
            // That bounded height is what lets verticalScroll scroll the stem and options inside
            // the card instead of growing it.
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(scroll),
                verticalArrangement = Arrangement.spacedBy(ExamCbtSpacing.optionGap),
                horizontalAlignment = Alignment.Start
            ) {
                // Display is nullable; a missing entry gives an empty prepared stem, and the stem
                // then falls back to the question itself.
                QuestionStemContent(
                    question = question,
                    preparedStem = display?.questionText.orEmpty(),
                    passageInfo = passageInfo,
                    fontSize = textSize.questionSp.sp,
                    lineHeight = textSize.questionLineSp.sp,
                    modifier = Modifier.wrapContentHeight().padding(bottom = 4.dp),
                    stemPadding = pad
                )
                // Because the options are composed here and not outside the scroll column, a long
                // stem and a long option list scroll together as one.
                options()
            }
        }
    }
}

/**
 * Visuals follow `selected` even when `enabled` is false. Only the click is disabled, so a locked
 * answer still shows as chosen.
 */
@Composable
fun OptionCard(
    optionKey: String,
    label: String?,
    preparedOption: String?,
    imageUrl: String?,
    selected: Boolean,
    enabled: Boolean,
    textSize: ExamCbtTextSize,
    readerMode: Boolean,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The same interaction source is passed to clickable below, so `pressed` tracks touches on
    // this card. With indication null there is no ripple, and the scale animation is the only
    // press feedback.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Selected or not, the card shrinks to 98.5% only while pressed. The stiff spring keeps that
    // short.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.985f else 1f,
        animationSpec = spring(stiffness = 1500f),
        label = "optScale"
    )
    // A selected option gets a 2.dp border and an unselected one gets 1.dp. The width, background
    // and border colour all animate when `selected` flips.
    val borderW by animateDpAsState(if (selected) 2.dp else 1.dp, label = "optBorder")
    val bg by animateColorAsState(if (selected) ExamCbtColors.primarySoft else Color.White, label = "optBg")
    val border by animateColorAsState(
        if (selected) ExamCbtColors.primary else ExamCbtColors.optionBorder,
        label = "optBorderColor"
    )
    // In reader mode the vertical inner padding grows by 4.dp, so optionPadV 10.dp becomes 14.dp.
    val padV = ExamCbtSpacing.optionPadV + if (readerMode) 4.dp else 0.dp
    // A null label becomes an empty string, and the blank checks below then treat it as having no
    // text.
    val body = label.orEmpty()

    // defaultMinSize keeps the card at least minTouch tall even for a one-word option. scale comes
    // before clip, border and background, so the whole drawn card shrinks while pressed.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .scale(scale)
            .wrapContentHeight()
            .defaultMinSize(minHeight = ExamCbtSpacing.minTouch)
            .clip(RoundedCornerShape(ExamCbtSpacing.optionRadius))
            .border(BorderStroke(borderW, border), RoundedCornerShape(ExamCbtSpacing.optionRadius))
            .background(bg, RoundedCornerShape(ExamCbtSpacing.optionRadius))
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = enabled,
                onClick = onSelect
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = ExamCbtSpacing.optionPadH, vertical = padV),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The 36.dp key circle is filled with the primary colour and shows white key text when
            // selected. Unselected, it uses the idle fill and ink-coloured text.
            Box(
                Modifier
                    .size(36.dp)
                    .border(
                        1.5.dp,
                        if (selected) ExamCbtColors.primary else ExamCbtColors.optionBorder,
                        CircleShape
                    )
                    .background(
                        if (selected) ExamCbtColors.primary else ExamCbtColors.optionKeyIdle,
                        CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    optionKey,
                    color = if (selected) Color.White else ExamCbtColors.ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Text is drawn only when the label has visible characters. preparedOption is
                // passed alongside it and may be null.
                if (body.isNotBlank()) {
                    ExamMcqLatexText(
                        text = body,
                        preparedKatexText = preparedOption,
                        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                        fontSize = textSize.optionSp.sp,
                        color = if (selected) ExamCbtColors.ink else Color(0xFF1E293B),
                        lineHeight = textSize.optionLineSp.sp
                    )
                }
                // The image is independent of the text, so an option can show text, an image, or
                // both stacked with a 6.dp gap. The content description combines the title-cased
                // word with the key.
                if (!imageUrl.isNullOrBlank()) {
                    McqImage(
                        url = imageUrl,
                        maxHeight = 160.dp,
                        contentDescription = uiTitleWords("Option") + " $optionKey"
                    )
                }
                // The dash appears only when both are missing. For example, label "  " with
                // imageUrl null shows "—", so the card never renders with an empty body.
                if (body.isBlank() && imageUrl.isNullOrBlank()) {
                    Text("—", color = ExamCbtColors.muted, fontSize = textSize.optionSp.sp)
                }
            }
        }
    }
}
