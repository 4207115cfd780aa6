/*
 * Shows a paged first-launch introduction with one card per guest feature, each zipped with one of
 * four icons, so there are never more than four pages. The current page index is the only state.
 * It is kept with rememberSaveable, so it survives configuration changes and activity recreation.
 * The main button moves it forward until the last page. Skip, and the main button on the last
 * page, both hand control back through onFinished, and the caller decides what completing
 * onboarding means.
 */
package com.talvano.app.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.common.BrandCopy
import com.talvano.app.ui.common.BrandWordmark
import com.talvano.app.ui.content.CracktetContentData
import com.talvano.app.ui.theme.MahatetBrand
import com.talvano.app.ui.theme.crackTetLoginBackgroundBrush

/** A single onboarding slide's content. */
private data class OnboardingPage(
    val title: String,
    val body: String,
    val icon: ImageVector,
    val bullets: List<String>,
)

/** One slide per guest feature, each with its Marathi caption. */
private val onboardingPages = CracktetContentData.guestFeatures.zip(
    listOf(Icons.Default.School, Icons.Default.QuestionAnswer, Icons.Default.Translate, Icons.Default.NotificationsActive),
) { feature, icon -> OnboardingPage(feature.title, feature.subtitle, icon, listOf(feature.marathi)) }

/** First-launch slides; Skip or the last page's button calls [onFinished]. */
@Composable
fun OnboardingScreen(onFinished: () -> Unit, modifier: Modifier = Modifier) {
    // Starts at the first page, so onboardingPages must hold at least one entry for the lookup
    // below to succeed.
    var index by rememberSaveable { mutableIntStateOf(0) }
    val page = onboardingPages[index]
    // True only on the final slide, and it switches the main button between advancing and
    // finishing. With four pages, lastIndex is 3, so index 3 is last.
    val last = index == onboardingPages.lastIndex
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(crackTetLoginBackgroundBrush())
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The wordmark and tagline sit above the card on every page, so only the card's contents
        // change as the index moves.
        BrandWordmark(fontSize = 34.sp)
        Text(BrandCopy.TAGLINE, color = Color.White, style = MaterialTheme.typography.bodyMedium)
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Decorative icon: the title below carries the meaning, so it has no content
                // description.
                Icon(page.icon, contentDescription = null, tint = MahatetBrand, modifier = Modifier.size(40.dp))
                Text(page.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(page.body, style = MaterialTheme.typography.bodyMedium)
                // Each page currently carries a single bullet, the feature's Marathi caption, but
                // any number of bullets would be listed the same way.
                page.bullets.forEach { Text("• $it", style = MaterialTheme.typography.bodyMedium) }
            }
        }
        // One-based counter for the user. Index 1 of four pages reads "2 / 4".
        Text("${index + 1} / ${onboardingPages.size}", color = Color.White)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Skip finishes from any page without walking the rest, so completion can happen
            // before the last slide is seen.
            TextButton(onClick = onFinished) { Text("Skip", color = Color.White) }
            // Increments only while not on the last page, so the index can never run past
            // lastIndex. On the last page the same button finishes instead.
            Button(onClick = { if (last) onFinished() else index++ }) {
                Text(if (last) "Get started" else "Next")
            }
        }
    }
}
