/*
 * Defines the lazy-list item bodies for an exam-updates screen as composable lambdas held on a
 * singleton object. The structure matches the FAQ object's: headerCardItem wraps headerCardContent
 * in a rounded, bordered Surface, and a separate item shows the shared exam notice. Only the icon,
 * the label colour and the wording differ. The card's fill and border colours are the same values.
 */
package com.talvano.app.ui.content

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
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

import com.talvano.app.ui.common.OfficialExamNotice
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.MahatetIndigo

/**
 * Has no heading items, so the screen's list holds only the header card and the notice from this
 * object.
 */
internal object TetUpdatesScreenLambdas {
    // Content of the header card shown inside the Surface below.
    internal val headerCardContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Keeps the icon and label on one centred line with a 10dp gap, matching the FAQ
            // header row.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The notification icon is decorative: a null contentDescription hides it from
                // screen readers.
                Icon(
                    imageVector = Icons.Filled.NotificationsActive,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = MahatetIndigo,
                )
                // The label's colour differs from the FAQ label, while its size, weight and
                // spacing stay the same.
                Text(
                    text = uiTitleWords("Exam updates"),
                    color = Color(0xFF0284C7),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.8.sp,
                )
            }
            // These spacers give 6dp below the label row and 4dp below the title.
            Spacer(modifier = Modifier.height(6.dp))
            // The 26sp line height leaves room if this title wraps onto a second line.
            Text(
                text = uiTitleWords("Latest notifications & dates"),
                color = Color(0xFF0F172A),
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 26.sp,
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The description names exam tracks in a literal string, so changing the listed tracks
            // means editing this text.
            Text(
                text = "Official notices for MPSC, Police, Banking, MAHA TET and other tracks — while you practise timed mocks.",
                color = Color(0xFF475569),
                fontSize = 13.sp,
                lineHeight = 18.sp,
            )
        }
    }

    /**
     * Builds the same full-width Surface as the FAQ card, with an 18dp corner, matching colours
     * and a 1dp border, around this screen's content.
     */
    internal val headerCardItem: @Composable LazyItemScope.() -> Unit = {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = Color(0xFFEEF2FF),
            border = BorderStroke(
                width = 1.dp,
                color = Color(0xFFC7D2FE),
            ),
            content = headerCardContent,
        )
    }

    /**
     * Renders the same OfficialExamNotice composable as the FAQ screen's notice item.
     */
    internal val officialExamNoticeItem: @Composable LazyItemScope.() -> Unit = {
        OfficialExamNotice()
    }
}
