/*
 * Holds fixed pieces of a student dashboard as stored composable lambdas: two section headers, two
 * full-width action buttons, a leaderboard card, and two compact tiles. Each value is created once
 * with the object and takes no parameters. None of them reads state or handles clicks, so any tap
 * behaviour must come from the caller that places them. The only dependency between them is that
 * leaderboardCard draws leaderboardRowContent inside its Surface. Every visible label goes through
 * uiTitleWords before display.
 */
package com.talvano.app.ui.student

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.crackTetCtaBrush
import com.talvano.app.ui.theme.MahatetCardBorder
import com.talvano.app.ui.theme.MahatetInk
import com.talvano.app.ui.theme.MahatetMuted
import com.talvano.app.ui.theme.MahatetNavy

/**
 * As a singleton object, each lambda below is allocated once, so callers passing these values as
 * slot content hand over the same instance on every recomposition.
 */
internal object StudentDashboardScreenLambdas {
    /**
     * Both headers share SectionLabel and differ only in their title and subtitle strings.
     */
    internal val quickAccessHeader: (@Composable () -> Unit) = {
                SectionLabel(
                    title = uiTitleWords("Quick access"),
                    subtitle = uiTitleWords("Tap a tile to jump in"),
                )
            }
    internal val progressHeader: (@Composable () -> Unit) = {
                SectionLabel(
                    title = uiTitleWords("Progress & reports"),
                    subtitle = uiTitleWords("Track scores, weak areas, and ranks"),
                )
            }
    /**
     * A solid white pill with navy content, which reads as the primary action next to the
     * translucent storeButton.
     */
    internal val takeExamButton: (@Composable () -> Unit) = {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color.White),
                    contentAlignment = Alignment.Center,
                ) {
                    // The Box centres this Row as a unit, and the Row lines up the icon and label
                    // vertically, so the pair sits in the middle of the 48dp height.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The content description is null, so accessibility services read only the
                        // "Take exam" label.
                        Icon(Icons.Filled.PlayArrow, null, Modifier.size(20.dp), tint = MahatetNavy)
                        Spacer(Modifier.width(4.dp))
                        Text(uiTitleWords("Take exam"), color = MahatetNavy, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
    /**
     * Clip comes before border and background, and the border reuses the same 14dp shape, so the
     * outline follows the rounded corners. With a 0.40 alpha outline, a 0.14 alpha fill and white
     * text, contrast depends on whatever is drawn behind the button.
     */
    internal val storeButton: (@Composable () -> Unit) = {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .border(1.dp, Color.White.copy(alpha = 0.40f), RoundedCornerShape(14.dp))
                        .background(Color.White.copy(alpha = 0.14f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(uiTitleWords("Store"), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
            }
    /**
     * The background is applied before padding, so the gradient (white fading to pale indigo at
     * 0.55 alpha) covers the full padded area, not just the inner content.
     */
    internal val leaderboardRowContent: (@Composable () -> Unit) = {
                    Row(
                        Modifier
                            .background(
                                Brush.horizontalGradient(
                                    listOf(
                                        Color.White,
                                        Color(0xFFEEF2FF).copy(alpha = 0.55f),
                                    )
                                )
                            )
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A 42dp rounded badge holding the indigo icon. Its size is fixed, so it
                        // never shrinks when the text is long.
                        Box(
                            Modifier
                                .size(42.dp)
                                .background(Color(0xFFEEF2FF), RoundedCornerShape(12.dp)),
                            contentAlignment = Alignment.Center,
                        ) { Icon(Icons.Filled.School, null, tint = Color(0xFF4338CA)) }
                        // weight(1f) gives the text column all width left after the badge, the
                        // arrow and two 12dp gaps. This keeps the arrow pinned to the end edge.
                        Column(Modifier.weight(1f)) {
                            Text(uiTitleWords("Leaderboard"), color = MahatetInk, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            Text(uiTitleWords("Compare ranks with peers"), color = MahatetMuted, fontSize = 12.sp)
                        }
                        Icon(Icons.Filled.KeyboardArrowRight, null, tint = MahatetMuted)
                    }
                }
    /**
     * The card adds a 4dp shadow and a 1dp border. It uses a 16dp corner radius, larger than the
     * buttons' 14dp.
     */
    internal val leaderboardCard: (@Composable () -> Unit) = {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = Color.White,
                    shadowElevation = 4.dp,
                    border = BorderStroke(1.dp, MahatetCardBorder),
                ) {
                    // The Surface clips its content to its 16dp shape, so the gradient row inside
                    // gets the card's rounded corners.
                    leaderboardRowContent()
                }
            }
    /**
     * Same layout as the buttons above, but 46dp tall with a navy fill and smaller 13sp text, for
     * tighter spots.
     */
    internal val openExamsTile: (@Composable () -> Unit) =
                            {
                                Box(
                                    Modifier
                                        .fillMaxWidth()
                                        .height(46.dp)
                                        .clip(RoundedCornerShape(14.dp))
                                        .background(MahatetNavy),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(uiTitleWords("Open exams"), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                }
                            }
    /**
     * Shorter at 44dp with a 12dp radius. The fill brush comes from crackTetCtaBrush, which is
     * called each time this lambda composes.
     */
    internal val reportsTile: (@Composable () -> Unit) =
                            {
                                Box(
                                    Modifier
                                        .fillMaxWidth()
                                        .height(44.dp)
                                        .clip(RoundedCornerShape(12.dp))
                                        .background(crackTetCtaBrush()),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(uiTitleWords("Reports"), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                }
                            }
}
