/*
 * Draws the admin portal's bottom navigation as a row that scrolls sideways. It holds one
 * selectable tab per AdminPortalDestination entry, in declaration order. The tab equal to
 * destination is highlighted. Tapping any tab, including the current one, calls onNavigate with
 * it, and the caller decides what changes. The only state kept here is the row's scroll position.
 */
package com.talvano.app.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.common.uiTitleWords

/**
 * One tab per report, in the enum's order like the drawer. Eight tabs do not fit a phone's width,
 * so the row scrolls sideways.
 */
@Composable
fun AdminPortalBottomBar(
    destination: AdminPortalDestination,
    onNavigate: (AdminPortalDestination) -> Unit,
) {
    // The background comes before navigationBarsPadding, so the bar's colour extends under the
    // system navigation bar. The padding comes after horizontalScroll, so it applies inside the
    // scrolling content and scrolls with the tabs.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF1E3A8A))
            .navigationBarsPadding()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 6.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Tab order follows the enum's declaration order, so reordering the enum reorders the bar.
        AdminPortalDestination.entries.forEach { item ->
            val selected = item == destination
            // The `when` has no else branch, so adding a destination will not compile until it
            // gets an icon and a label here.
            val (icon, label) = when (item) {
                AdminPortalDestination.Overview -> Icons.Filled.Dashboard to uiTitleWords("Overview")
                AdminPortalDestination.Payments -> Icons.Filled.Payments to uiTitleWords("Payments")
                AdminPortalDestination.Registrations -> Icons.Filled.PersonAdd to uiTitleWords("Registrations")
                AdminPortalDestination.Activity -> Icons.Filled.Timeline to uiTitleWords("Activity")
                AdminPortalDestination.Tests -> Icons.Filled.Quiz to uiTitleWords("Tests")
                AdminPortalDestination.Accuracy -> Icons.Filled.GpsFixed to uiTitleWords("Accuracy")
                AdminPortalDestination.Risk -> Icons.Filled.WarningAmber to uiTitleWords("Risk")
                AdminPortalDestination.TopStudents -> Icons.Filled.EmojiEvents to uiTitleWords("Top students")
            }
            // The icon and the label share this tint, so a selected tab turns both white together.
            val tint = if (selected) Color.White else Color(0xFF93C5FD)
            // Clipping first keeps both the ripple and the selected highlight inside the rounded
            // shape. Role.Tab with the selected flag lets accessibility services announce the tab
            // and its state.
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .selectable(selected = selected, role = Role.Tab, onClick = { onNavigate(item) })
                    .background(if (selected) Color(0xFF3B82F6) else Color.Transparent)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The label doubles as the icon's content description. One line keeps every tab
                // the same height however long its label is.
                Icon(icon, contentDescription = label, modifier = Modifier.size(22.dp), tint = tint)
                Text(label, color = tint, fontSize = 10.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium, maxLines = 1)
            }
        }
    }
}
