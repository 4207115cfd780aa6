/*
 * Draws the exam's bottom bar with Previous, Next and Submit buttons side by side in one
 * full-width row. The bar holds no state of its own. The caller passes the canPrevious, canNext
 * and isSubmitting flags and gets each tap back through one of the three callbacks. While
 * isSubmitting is true, every button is disabled and the Submit label turns into an ellipsis, so
 * no navigation or second submit can start during a submission. Both navigation labels go through
 * ExamBarNavLabel, so they match the Submit label's size and weight.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.common.uiTitleWords

/**
 * Each button's enabled state is worked out from the flags alone. For example, canNext = true with
 * isSubmitting = true still gives a disabled Next button.
 */
@Composable
fun BottomExamBar(
    canPrevious: Boolean,
    canNext: Boolean,
    isSubmitting: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // navigationBarsPadding insets the whole bar by the system navigation bar's height, so the
    // buttons are never drawn under it. The shadow and border set the bar apart from the content
    // above.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding(),
        color = ExamCbtColors.cardBg,
        tonalElevation = 0.dp,
        shadowElevation = 8.dp,
        border = BorderStroke(1.dp, ExamCbtColors.cardBorder),
    ) {
        // Each button takes weight 1f, so after the two 8.dp gaps the three split the remaining
        // width into equal thirds, whatever their label lengths.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = ExamCbtSpacing.bottomBarPad, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Previous is enabled only when the caller allows going back and no submission is
            // running.
            OutlinedButton(
                onClick = onPrevious,
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp),
                enabled = !isSubmitting && canPrevious,
                shape = RoundedCornerShape(12.dp),
                colors = androidx.compose.material3.ButtonDefaults.outlinedButtonColors(
                    containerColor = ExamCbtColors.navSurface,
                    contentColor = ExamCbtColors.navLabel,
                ),
                border = BorderStroke(1.5.dp, ExamCbtColors.navBorder),
                contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp),
            ) {
                ExamBarNavLabel(text = "Previous")
            }
            // Next uses the same border and label color as Previous but the softer primary
            // container, so the two navigation buttons look different.
            OutlinedButton(
                onClick = onNext,
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp),
                enabled = !isSubmitting && canNext,
                shape = RoundedCornerShape(12.dp),
                colors = androidx.compose.material3.ButtonDefaults.outlinedButtonColors(
                    containerColor = ExamCbtColors.primarySoft,
                    contentColor = ExamCbtColors.navLabel,
                ),
                border = BorderStroke(1.5.dp, ExamCbtColors.navBorder),
                contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp),
            ) {
                ExamBarNavLabel(text = "Next")
            }
            // Submit does not depend on canPrevious or canNext, so it can be pressed on any
            // question. Only isSubmitting disables it, and its disabled colors are set explicitly
            // so the label stays white.
            Button(
                onClick = onSubmit,
                modifier = Modifier
                    .weight(1f)
                    .height(46.dp),
                enabled = !isSubmitting,
                shape = RoundedCornerShape(12.dp),
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                    containerColor = ExamCbtColors.danger,
                    contentColor = Color.White,
                    disabledContainerColor = Color(0xFFFCA5A5),
                    disabledContentColor = Color.White,
                ),
                contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp),
            ) {
                // During a submission the label shows an ellipsis instead of "Submit". Both
                // strings pass through uiTitleWords, as the navigation labels do.
                Text(
                    text = uiTitleWords(if (isSubmitting) "…" else "Submit"),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/** Label of the Previous and Next buttons, styled like the Submit label. */
@Composable
private fun ExamBarNavLabel(text: String) {
    Text(
        text = uiTitleWords(text),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
    )
}
