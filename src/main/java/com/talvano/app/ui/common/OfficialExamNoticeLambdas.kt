/*
 * Holds one composable lambda that draws the body of a bilingual warning card: an amber warning
 * icon beside a column with a bold heading and the same advice in English and in Marathi. Keeping
 * it as a val of a singleton object gives callers one shared lambda instance.
 */
package com.talvano.app.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object OfficialExamNoticeLambdas {
  val importantNoticeContent: @Composable () -> Unit = @Composable {
    // Alignment.Top keeps the icon level with the heading's first line when the texts wrap onto
    // several lines.
    Row(
      modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
      horizontalArrangement = Arrangement.spacedBy(10.dp),
      verticalAlignment = Alignment.Top,
    ) {
      // The content description is null, so accessibility services skip the icon and the heading
      // text carries the meaning.
      Icon(
        imageVector = Icons.Filled.WarningAmber,
        contentDescription = null,
        modifier = Modifier.size(22.dp),
        tint = Color(0xFFB45309),
      )
      Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
      ) {
        Text(
          text = "Important Notice | महत्त्वाची सूचना",
          fontSize = 13.sp,
          fontWeight = FontWeight.ExtraBold,
          color = Color(0xFF78350F),
          lineHeight = 18.sp,
        )
        Text(
          text = "Please verify the latest and official exam information on the respective Exam Body\u2019s official website.",
          fontSize = 12.sp,
          color = Color(0xFF92400E),
          lineHeight = 17.sp,
        )
        // This line's 18.sp line height matches the heading rather than the 17.sp of the English
        // line above.
        Text(
          text = "परीक्षेची अद्ययावत व अधिकृत माहिती संबंधित परीक्षा संस्थेच्या अधिकृत वेबसाइटवरून पडताळून घ्यावी.",
          fontSize = 12.sp,
          color = Color(0xFF92400E),
          lineHeight = 18.sp,
        )
      }
    }
  }
}
