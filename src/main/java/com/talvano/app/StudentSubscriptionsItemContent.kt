/*
 * Draws one subscription entry of a lazy list as a rounded, tappable card, reading the entry by
 * index from the list given at construction. The card stacks a header row with the title-cased
 * name and a chip, an optional description, the access end date and a line with the exam count and
 * pack length. Every card calls the same onOpenExamList, which takes no arguments, so the callback
 * itself learns nothing about which entry was tapped.
 */
package com.talvano.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.network.model.SubscriptionPaperItem
import com.talvano.app.ui.common.displayTitleCase

internal class StudentSubscriptionsItemContent(
    private val items: List<Any>,
    private val onOpenExamList: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the element at index is another type, and an index
        // outside items throws IndexOutOfBoundsException.
        val item = items[index] as SubscriptionPaperItem
        // A null or blank description becomes an empty string, so only real text is title-cased
        // and the description block below can be skipped.
        val paperDescription = item.description
            ?.takeIf { it.isNotBlank() }
            ?.let { displayTitleCase(it) }
            ?: ""

        // Shadow comes before clip so it is drawn outside the rounded outline, and clip comes
        // before clickable so the touch ripple stays inside the 20dp corners.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(8.dp, RoundedCornerShape(20.dp))
                .clip(RoundedCornerShape(20.dp))
                .clickable(onClick = onOpenExamList),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFFEEF2FF)
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            border = BorderStroke(1.dp, Color(0xFFC7D2FE))
        ) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                ) {
                    // weight(1f) gives the name all the width the chip does not use, so a long
                    // name wraps instead of pushing the chip off the row.
                    Text(
                        text = displayTitleCase(item.name),
                        modifier = Modifier.weight(1f),
                        color = Color(0xFF1E293B),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    // The chip's content comes from a shared lambda in AppScreenLambdas, not from
                    // this item.
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0xFFDCFCE7),
                        content = AppScreenLambdas.MainActivityScreens.activeChipLabel
                    )
                }

                if (paperDescription.isNotBlank()) {
                    Text(
                        text = paperDescription,
                        color = Color(0xFF475569),
                        fontSize = 14.sp,
                        letterSpacing = 0.15.sp,
                        lineHeight = 21.sp,
                    )
                }

                // With no subscribed_until value the line reads "Access until: —".
                val validUntil = item.subscribed_until ?: "—"
                Text(
                    text = "Access until: $validUntil",
                    color = Color(0xFF3730A3),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // With exam_count 12 and duration_days 30 this reads "12 exams  •  30-day pack •
                // Tap to open exams".
                Text(
                    text = "${item.exam_count} exams  •  ${item.duration_days}-day pack • Tap to open exams",
                    color = Color(0xFF475569),
                    fontSize = 12.sp
                )
            }
        }
    }
}
