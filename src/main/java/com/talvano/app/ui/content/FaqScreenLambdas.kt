/*
 * Defines the item bodies of a lazy list on a help or FAQ screen, each stored as a composable
 * lambda with a LazyItemScope receiver. The lambdas are vals on a singleton object, so every
 * lookup returns the same instance. headerCardItem draws a rounded, bordered Surface and passes it
 * headerCardContent as its content. The remaining items draw a shared exam notice and two section
 * headings.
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
import androidx.compose.material.icons.filled.HelpOutline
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
 * Holds no state beyond these lambda vals, so their order of use is decided entirely by the
 * caller's list.
 */
internal object FaqScreenLambdas {
    // Content of the header card shown inside the Surface below.
    internal val headerCardContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Puts the icon and the small label on one line, centred vertically with 10dp between
            // them.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // A null contentDescription leaves the icon out of accessibility services, so the
                // label beside it carries the meaning.
                Icon(
                    imageVector = Icons.Filled.HelpOutline,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = MahatetIndigo,
                )
                // The small, bold, letter-spaced label reads as an eyebrow above the 20sp title
                // that follows.
                Text(
                    text = uiTitleWords("Help centre"),
                    color = Color(0xFF4338CA),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.8.sp,
                )
            }
            // The 6dp gap here and the 4dp gap below set the spacing between the label row, the
            // title and the description.
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = uiTitleWords("Questions? We've got answers"),
                color = Color(0xFF0F172A),
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 26.sp,
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The description is a plain literal that is not passed through uiTitleWords, unlike
            // the label and the title.
            Text(
                text = "Exam patterns, mocks, series, languages, payments, and web guide links.",
                color = Color(0xFF475569),
                fontSize = 13.sp,
                lineHeight = 18.sp,
            )
        }
    }

    /**
     * fillMaxWidth stretches the card across the item, and the 18dp rounded shape with its 1dp
     * border frames the padded column from headerCardContent.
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
     * Adds no layout of its own, so the notice keeps whatever appearance OfficialExamNotice
     * defines.
     */
    internal val officialExamNoticeItem: @Composable LazyItemScope.() -> Unit = {
        OfficialExamNotice()
    }

    /**
     * Emits a 16sp heading padded 6dp above and 2dp below, then a smaller grey caption beneath it.
     */
    internal val guidesHeadingItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = uiTitleWords("Exam guides"),
            modifier = Modifier.padding(top = 6.dp, bottom = 2.dp),
            color = Color(0xFF0F172A),
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
        )
        Text(
            text = "Summaries from typical official patterns — always verify on the conducting-body website.",
            color = Color(0xFF64748B),
            fontSize = 12.sp,
            lineHeight = 17.sp,
        )
    }

    /**
     * Uses 10dp of top padding rather than the guides heading's 6dp, and has no caption after it.
     */
    internal val faqHeadingItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = uiTitleWords("Frequently asked"),
            modifier = Modifier.padding(top = 10.dp, bottom = 2.dp),
            color = Color(0xFF0F172A),
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
