package com.talvano.app.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.theme.MahatetBrand
import com.talvano.app.ui.theme.MahatetBrandContainer
import com.talvano.app.ui.theme.MahatetCardBorder
import com.talvano.app.ui.theme.MahatetInk
import com.talvano.app.ui.theme.MahatetMuted
import com.talvano.app.ui.theme.crackTetDashboardHeroBrush
import com.talvano.app.ui.theme.crackTetPageWashBrush

/** The light page background of the list screens. */
fun Modifier.matePageWash(): Modifier = background(crackTetPageWashBrush())

/** Title and one-line subtitle at the top of a list screen. */
@Composable
fun MateScreenHeader(title: String, subtitle: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(uiTitleWords(title), fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = MahatetInk)
        Text(subtitle, fontSize = 13.sp, color = MahatetMuted)
    }
}

/** Navy hero card: a small eyebrow line, a large title and a subtitle. */
@Composable
fun MateScreenHero(eyebrow: String, title: String, subtitle: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(crackTetDashboardHeroBrush())
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(eyebrow.uppercase(), color = Color(0xFF7DD3FC), fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.6.sp)
        Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text(subtitle, color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp)
    }
}

/** One horizontally scrolling row of filter chips; [filters] are (key, label) pairs. */
@Composable
fun MateFilterChipRow(
    filters: List<Pair<String, String>>,
    selectedKey: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        filters.forEach { (key, label) ->
            FilterChip(
                selected = key == selectedKey,
                onClick = { onSelect(key) },
                label = { Text(label, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) },
                shape = RoundedCornerShape(999.dp),
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = Color.White,
                    labelColor = MahatetInk,
                    selectedContainerColor = MahatetBrandContainer,
                    selectedLabelColor = Color(0xFF0369A1),
                ),
            )
        }
    }
}

/** Card shown when a list has nothing to show, with one action button. */
@Composable
fun MateEmptyState(
    title: String,
    message: String,
    actionLabel: String,
    onAction: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = Color.White,
        border = BorderStroke(1.dp, MahatetCardBorder),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(title, color = MahatetInk, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
            Text(message, color = MahatetMuted, fontSize = 13.sp, textAlign = TextAlign.Center)
            Button(
                onClick = onAction,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MahatetBrand, contentColor = Color.White),
            ) {
                Text(actionLabel, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** Quiet closing line under the last item of a list. */
@Composable
fun MateEndOfList(label: String, modifier: Modifier = Modifier) {
    Text(
        label,
        modifier = modifier.fillMaxWidth().padding(vertical = 12.dp),
        color = MahatetMuted,
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
    )
}
