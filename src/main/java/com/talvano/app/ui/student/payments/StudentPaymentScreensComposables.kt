/*
 * Holds reusable composable lambdas for a student payments screen. These include section headers,
 * button labels, and a note saying payment reference IDs are shortened. Callers pass each value
 * straight into a slot instead of calling a function. The receiver type decides where each value
 * fits: RowScope values go in row content, and LazyItemScope values go in lazy list items.
 * InfoCard wraps InfoNoteRow in a tinted Surface.
 */
package com.talvano.app.ui.student.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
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

object StudentPaymentScreensComposables {

    /**
     * The text goes through uiTitleWords. The RowScope receiver means this lambda can be passed
     * where row-scoped content is expected, such as a Material3 Button's content.
     */
    val RefreshButtonLabel: @Composable RowScope.() -> Unit = {
        Text(uiTitleWords("Refresh"), fontWeight = FontWeight.SemiBold)
    }

    /**
     * This lambda has no receiver, so InfoCard can call it from Surface content, which provides no
     * scope.
     */
    val InfoNoteRow: @Composable () -> Unit = {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative. Its contentDescription is null, so accessibility services
            // read only the text beside it.
            Icon(
                Icons.Filled.Info,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Color(0xFF0F766E),
            )
            // This sentence is a literal and does not pass through uiTitleWords, unlike the
            // headers and labels.
            Text(
                "Reference IDs are shortened in the app for privacy. Use your email receipt or support if you need the full payment id.",
                color = Color(0xFF134E4A),
                fontSize = 12.sp,
                lineHeight = 16.sp,
            )
        }
    }

    /**
     * The background reuses the icon's tint color at 8% alpha.
     */
    val InfoCard: @Composable LazyItemScope.() -> Unit = {
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = Color(0xFF0F766E).copy(alpha = 0.08f),
        ) {
            InfoNoteRow()
        }
    }

    /**
     * The three section headers share size, weight and color. Only the top padding differs: 4.dp
     * here and for exams, 8.dp for legacy papers.
     */
    val SeriesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            uiTitleWords("Series purchases"),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF334155),
            modifier = Modifier.padding(top = 4.dp),
        )
    }

    val BrowseExamStoreLabel: @Composable RowScope.() -> Unit = {
        Text(uiTitleWords("Browse exam store"))
    }

    val ExamHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            uiTitleWords("Exam purchases"),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF334155),
            modifier = Modifier.padding(top = 4.dp),
        )
    }

    val BrowseExamsLabel: @Composable RowScope.() -> Unit = {
        Text(uiTitleWords("Browse exams"))
    }

    val LegacyHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            uiTitleWords("Legacy papers"),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF334155),
            modifier = Modifier.padding(top = 8.dp),
        )
    }

    /**
     * Renders the same text as BrowseExamStoreLabel.
     */
    val BrowseExamStoreLabelOutlined: @Composable RowScope.() -> Unit = {
        Text(uiTitleWords("Browse exam store"))
    }
}
