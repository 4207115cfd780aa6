/*
 * Decides whether the student portal shows its floating four-tab bottom bar, and draws that bar.
 * shouldShowStudentPortalBottomBar gates visibility by destination. StudentPortalBottomBar turns
 * the current destination into one highlighted tab and sends each tap to the matching caller
 * callback. Each tab is drawn by BottomNavItem, which animates its pill, icon size and colours
 * from a single selected flag. The caller owns navigation and passes the current destination in on
 * every recomposition; the only state kept here is animation state and the remembered interaction
 * source.
 */
package com.talvano.app.ui.student

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.crackTetNavBarBrush
import com.talvano.app.ui.theme.MahatetBrand
import com.talvano.app.ui.theme.MahatetCardBorder
import com.talvano.app.ui.theme.MahatetMuted
import com.talvano.app.ui.theme.MahatetNavy

/**
 * TakeExam and ExamReview are rejected outright. Any other destination shows the bar only if it is
 * one of the eight listed, so a destination missing from the set hides the bar. Every listed
 * destination maps to exactly one tab in StudentPortalBottomBar.
 */
fun shouldShowStudentPortalBottomBar(destination: StudentPortalDestination): Boolean = when (destination) {
    StudentPortalDestination.TakeExam -> false
    StudentPortalDestination.ExamReview -> false
    else -> destination in setOf(
        StudentPortalDestination.Dashboard,
        StudentPortalDestination.ExamList,
        StudentPortalDestination.Payment,
        StudentPortalDestination.ExamSeries,
        StudentPortalDestination.ExamSeriesPurchase,
        StudentPortalDestination.MyExams,
        StudentPortalDestination.CompletePaper,
        StudentPortalDestination.Result,
    )
}

/**
 * Labels are passed as plain English words through titleWords, which defaults to uiTitleWords and
 * can be swapped by the caller.
 */
@Composable
fun StudentPortalBottomBar(
    selectedDestination: StudentPortalDestination,
    onDashboard: () -> Unit,
    onExams: () -> Unit,
    onResults: () -> Unit,
    onStore: () -> Unit,
    titleWords: (String) -> String = ::uiTitleWords,
) {
    // The four flags test disjoint destinations, so at most one tab is highlighted. For example,
    // Payment sets only examsSelected, so the Tests tab lights up even though the screen is a
    // payment screen.
    val dashboardSelected = selectedDestination == StudentPortalDestination.Dashboard
    val examsSelected = selectedDestination == StudentPortalDestination.ExamList ||
        selectedDestination == StudentPortalDestination.Payment ||
        selectedDestination == StudentPortalDestination.MyExams
    val resultsSelected = selectedDestination == StudentPortalDestination.Result
    // ExamSeries, ExamSeriesPurchase and CompletePaper all highlight the Store tab, which calls
    // onStore.
    val storeSelected = selectedDestination == StudentPortalDestination.ExamSeries ||
        selectedDestination == StudentPortalDestination.ExamSeriesPurchase ||
        selectedDestination == StudentPortalDestination.CompletePaper

    // navigationBarsPadding keeps the bar above the system navigation bar. The extra 14dp and 8dp
    // padding leaves a margin around it, so the bar appears to float.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        // The Surface colour is transparent so the Row's brush background shows through. Shadow,
        // border and shape all use the same 28dp radius so their outlines line up. With clip =
        // false the shadow can draw outside the bounds.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(18.dp, RoundedCornerShape(28.dp), clip = false)
                .border(1.dp, MahatetCardBorder.copy(alpha = 0.9f), RoundedCornerShape(28.dp)),
            shape = RoundedCornerShape(28.dp),
            color = Color.Transparent,
        ) {
            // The fixed height of 62dp sets the bar's content height. SpaceEvenly together with
            // weight(1f) on every item gives each of the four tabs an equal quarter of the width.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(crackTetNavBarBrush())
                    .padding(horizontal = 8.dp, vertical = 8.dp)
                    .height(62.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceEvenly,
            ) {
                // The tab order Home, Tests, Scores, Store is fixed here, and each tab calls only
                // its own callback.
                BottomNavItem(
                    icon = Icons.Filled.Home,
                    label = titleWords("Home"),
                    selected = dashboardSelected,
                    onClick = onDashboard,
                    modifier = Modifier.weight(1f),
                )
                BottomNavItem(
                    icon = Icons.Filled.Quiz,
                    label = titleWords("Tests"),
                    selected = examsSelected,
                    onClick = onExams,
                    modifier = Modifier.weight(1f),
                )
                BottomNavItem(
                    icon = Icons.Filled.EmojiEvents,
                    label = titleWords("Scores"),
                    selected = resultsSelected,
                    onClick = onResults,
                    modifier = Modifier.weight(1f),
                )
                BottomNavItem(
                    icon = Icons.Filled.WorkspacePremium,
                    label = titleWords("Store"),
                    selected = storeSelected,
                    onClick = onStore,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Draws one tab: a rounded pill holding the icon, a one-line label and a small indicator bar.
 * Every visual change is driven by selected.
 */
@Composable
private fun BottomNavItem(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val primary = MahatetBrand
    // Fades the pill in over 240ms; the background alpha is pillAlpha × 0.95. For example, at
    // pillAlpha 0.5 the pill is drawn at alpha 0.475, and it peaks at 0.95.
    val pillAlpha by animateFloatAsState(
        targetValue = if (selected) 1f else 0f,
        animationSpec = tween(240, easing = FastOutSlowInEasing),
        label = "navPill",
    )
    // The selected icon grows to 110% on a medium-stiffness spring and settles back to 100% when
    // deselected.
    val iconScale by animateFloatAsState(
        targetValue = if (selected) 1.1f else 1f,
        animationSpec = spring(stiffness = Spring.StiffnessMedium),
        label = "navScale",
    )
    // The icon turns white to contrast with the filled pill and goes back to the muted colour when
    // unselected.
    val iconTint by animateColorAsState(
        targetValue = if (selected) Color.White else MahatetMuted,
        animationSpec = tween(220),
        label = "navIcon",
    )
    val textTint by animateColorAsState(
        targetValue = if (selected) MahatetNavy else MahatetMuted,
        animationSpec = tween(220),
        label = "navText",
    )
    // The source is remembered so it survives recomposition. Because the clickable below passes
    // indication = null, taps show no ripple; the pill animation is the only feedback.
    val interaction = remember { MutableInteractionSource() }
    // clip comes before clickable so the touch area follows the 18dp rounded shape. Role.Tab
    // together with the selected semantics lets accessibility services announce each item as a tab
    // and report its state.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Tab,
                onClick = onClick,
            )
            .semantics { this.selected = selected }
            .padding(horizontal = 2.dp, vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(primary.copy(alpha = pillAlpha * 0.95f))
                .padding(horizontal = 14.dp, vertical = 7.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The icon's contentDescription reuses the label text, and the scale is applied on top
            // of the fixed 22dp size.
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier
                    .size(22.dp)
                    .scale(iconScale),
                tint = iconTint,
            )
        }
        // The label is limited to one line at 10sp and ends with an ellipsis when cut off. A long
        // titled label cannot wrap and make one tab taller than the others.
        Text(
            text = label,
            color = textTint,
            fontSize = 10.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The indicator jumps between 14dp and 0dp wide with no animation, so it appears at once
        // while the pill is still fading in.
        Box(
            modifier = Modifier
                .size(width = if (selected) 14.dp else 0.dp, height = 3.dp)
                .clip(CircleShape)
                .background(if (selected) primary else Color.Transparent),
        )
    }
}
