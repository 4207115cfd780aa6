/*
 * Renders the explanation section of a reviewed exam question: a small bold blue heading above the
 * question's explanation, which is drawn by the LaTeX-aware MCQ text composable, with both stacked
 * top-start.
 */
package com.talvano.app.ui.student.exam

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvano.app.network.model.ExamQuestion
import com.talvano.app.ui.common.ExamMcqLatexText
import com.talvano.app.ui.common.uiTitleWords

/** Explanation panel body of one reviewed question. */
@Composable
internal fun StudentExamAnswerExplanation(question: ExamQuestion) {
    // Heading and body are stacked in this order, and the 10dp padding insets both from the
    // enclosing panel.
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The heading label is passed through uiTitleWords before display, and its 11sp bold size
        // keeps it smaller than the 13sp body below.
        Text(
            text = uiTitleWords("Explanation"),
            color = Color(0xFF0369A1),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )

        // answer_explanation is passed unchanged as the text.
        ExamMcqLatexText(
            text = question.answer_explanation,
            modifier = Modifier.padding(top = 4.dp),
            fontSize = 13.sp,
            color = Color(0xFF334155),
            lineHeight = 19.sp,
        )
    }
}
