/*
 * Holds fixed pieces of Compose UI as composable lambda values that the MainActivity screens pass
 * into the slots of lazy lists, cards, surfaces and buttons. Each lambda instance is created once,
 * when its object is first accessed, and is then reused. A value's receiver type decides where it
 * fits: LazyItemScope values are list item bodies, RowScope values match the content slot of
 * Material3 buttons, ColumnScope values match Card content, and plain lambdas fit Surface or other
 * slots with no receiver. Several outer values pass an inner value from this object to a
 * container's content parameter, so an edit to the inner one shows up wherever the outer one is
 * used. None of them take parameters or read state, so any text or data that changes has to come
 * from the caller.
 */
package com.talvano.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.common.OfficialExamNotice
import com.talvano.app.ui.common.uiTitleWords

/**
 * Shared composable lambdas used by the screens in MainActivity.
 */
object AppScreenLambdas {
    /**
     * Groups the values for the MainActivity screens. Every member is internal, so only code in
     * this module can read it, and each one is initialized once, when this nested object is first
     * accessed.
     */
    object MainActivityScreens {
        /**
         * Notice text shown inside the bordered Surface of demoEntriesNoticeItem. The 12dp horizontal
         * and 8dp vertical padding sits inside that Surface, so the border surrounds the padded
         * text rather than the glyphs.
         */
        internal val demoEntriesNoticeText: @Composable () -> Unit = {
            Text(
                text = uiTitleWords("Includes demo entries for preview (same as web)."),
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                color = Color(0xFF92400E),
                fontSize = 11.sp,
            )
        }

        /**
         * List item that wraps demoEntriesNoticeText in a Surface with a 1dp border and 12dp corners.
         * The Surface has no width modifier, so it sizes to the text plus 24dp of horizontal
         * padding instead of filling the row.
         */
        internal val demoEntriesNoticeItem: @Composable LazyItemScope.() -> Unit = {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFFEF3C7),
                border = BorderStroke(1.dp, Color(0xFFFDE68A)),
                content = demoEntriesNoticeText,
            )
        }

        /**
         * Small bold badge label. Nothing here sets a background, so the white 9sp text depends on
         * a colored container supplied by the caller, and the 6dp by 2dp padding sets the badge
         * size.
         */
        internal val youBadgeLabel: @Composable () -> Unit = {
            Text(
                text = uiTitleWords("You"),
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        /**
         * Button label with no color set. Text then takes the content color of the enclosing
         * button, and the RowScope receiver lets it go straight into a Material3 button content
         * slot.
         */
        internal val refreshButtonLabel: @Composable RowScope.() -> Unit = {
            Text(
                uiTitleWords("Refresh"),
                fontWeight = FontWeight.SemiBold,
            )
        }

        /**
         * Body for the Card in noOffersItem. Its ColumnScope receiver matches Card's
         * content parameter, and the inner Column adds 20dp padding and 8dp gaps between the two
         * lines.
         */
        internal val noOffersCardBody: @Composable ColumnScope.() -> Unit = {
            Column(
                modifier =
                    Modifier.padding(
                        all = 20.dp,
                    ),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = uiTitleWords("No active offers right now."),
                    color = Color(0xFF334155),
                    fontWeight = FontWeight.SemiBold,
                )
                // Passed as a plain string, unlike the heading above, so it does not go through
                // uiTitleWords and reaches Text exactly as written.
                Text(
                    text = "New promotions will appear here when your school publishes them.",
                    color = Color(0xFF64748B),
                    fontSize = 13.sp,
                )
            }
        }

        /**
         * Empty-state list item: a full-width Card with a custom container color, filled with
         * noOffersCardBody. The body lives in a separate value, so its padding and spacing are
         * changed there, not here.
         */
        internal val noOffersItem: @Composable LazyItemScope.() -> Unit = {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors =
                    CardDefaults.cardColors(
                        containerColor = Color(0xFFF1F5F9),
                    ),
                content = noOffersCardBody,
            )
        }

        /**
         * Button content that pairs an 18dp OpenInNew icon with its label. The 8dp Spacer is the
         * only gap because RowScope adds no spacing by default. The icon's contentDescription is
         * null, so the label is the only text for accessibility.
         */
        internal val viewDetailsButtonContent: @Composable RowScope.() -> Unit = {
            Icon(
                imageVector = Icons.Default.OpenInNew,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = uiTitleWords("View details"),
                modifier = Modifier,
            )
        }

        /**
         * Single-label button content that sets no color or size. It inherits the content color
         * and text style that the enclosing button provides.
         */
        internal val unlockButtonLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = uiTitleWords("Unlock"),
                modifier = Modifier,
            )
        }

        /**
         * Built like the Unlock label, so both render with the same inherited size, weight and
         * color inside their buttons.
         */
        internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = uiTitleWords("Cancel"),
                modifier = Modifier,
            )
        }

        /**
         * Title text with no receiver. It fits any slot that takes a plain composable and inherits
         * both color and text style from that slot.
         */
        internal val demoUnlockDialogTitle: @Composable () -> Unit = {
            Text(
                text = uiTitleWords("Demo unlock"),
                modifier = Modifier,
            )
        }

        /**
         * Kept as a raw string outside uiTitleWords, so the full sentence reaches Text unchanged.
         * Its wording sits alongside demoUnlockDialogTitle and demoUnlockButtonLabel, which also
         * label a demo unlock.
         */
        internal val demoUnlockDialogText: @Composable () -> Unit = {
            Text(
                text = "This is a test unlock only. No real Razorpay charge is made. Use it only when your school has enabled demo mode on the server.",
                modifier = Modifier,
            )
        }

        /**
         * Small capitalized tag text. The 1.1sp letter spacing on 11sp text adds one tenth of the
         * font size between glyphs. The 12dp by 6dp padding gives the pill its shape inside the
         * Surface of papersHeaderItem.
         */
        internal val papersTagText: @Composable () -> Unit = {
            Text(
                text = "PAPERS",
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                color = Color(0xFF0284C7),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.1.sp,
            )
        }

        /**
         * Header list item for the papers screen: a tag pill, a 10dp Spacer, a 26sp title and two
         * lines of explanation. The 4dp bottom padding is the only gap before the next list item.
         */
        internal val papersHeaderItem: @Composable LazyItemScope.() -> Unit = {
            Column(
                modifier =
                    Modifier.padding(
                        bottom = 4.dp,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The background color is copied at alpha 0.12, so 88% of whatever lies beneath
                // shows through the pill. The pill's size comes entirely from the padded text
                // inside it.
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF0EA5E9).copy(alpha = 0.12f),
                    content = papersTagText,
                )
                Spacer(modifier = Modifier.height(10.dp))
                // Largest text in this header, at 26sp ExtraBold. It goes through uiTitleWords,
                // while both lines that follow are raw strings.
                Text(
                    text = uiTitleWords("Papers & pricing"),
                    modifier = Modifier,
                    color = Color(0xFF0F172A),
                    fontSize = 26.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                Text(
                    text = "Unlock full-length papers and access plans. For MPSC and other competitive series, use Exam series.",
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color(0xFF64748B),
                    fontSize = 13.sp,
                )
                // A lineHeight of 16sp on 12sp text keeps wrapped lines tight, only 4sp above the
                // font size. The 8dp top padding is double the 4dp on the line above, which
                // separates this tip from the description.
                Text(
                    text = "Tap any paper tile to start a trial, pay securely with Razorpay, or jump to your exams.",
                    modifier = Modifier.padding(top = 8.dp),
                    color = Color(0xFF64748B),
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )
            }
        }

        /**
         * Body of the no-papers Card in noPapersItem: a horizontally centered column with
         * 24dp side padding and 36dp top and bottom padding. An empty card is therefore 72dp
         * taller than its content.
         */
        internal val noPapersCardBody: @Composable ColumnScope.() -> Unit = {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = 24.dp,
                            vertical = 36.dp,
                        ),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // 64dp circular badge. The background call with CircleShape clips the two-color
                // linear gradient to a circle, and contentAlignment centers the 32dp icon, leaving
                // 16dp around it on every side.
                Box(
                    modifier =
                        Modifier
                            .size(64.dp)
                            .background(
                                brush =
                                    Brush.linearGradient(
                                        colors =
                                            listOf(
                                                Color(0xFFEDE9FE),
                                                Color(0xFFFCE7F3),
                                            ),
                                    ),
                                shape = CircleShape,
                            ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Default.WorkspacePremium,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = Color(0xFF0EA5E9),
                    )
                }
                Text(
                    text = uiTitleWords("No papers to show yet"),
                    modifier = Modifier,
                    color = Color(0xFF0F172A),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                // TextAlign.Center is needed because the Column only centers each child's box.
                // Without it, a message that wraps would align its lines to the start edge.
                Text(
                    text = "Your school has not published subscription packs. Check back later.",
                    modifier = Modifier,
                    color = Color(0xFF64748B),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }

        /**
         * Empty-state list item. The shadow modifier draws an 8dp shadow in the same 22dp rounded
         * shape as the Card, and the Card's own elevation is set to 0dp so only one shadow
         * appears. padding(top = 16.dp) comes before shadow, so the 16dp gap stays outside the
         * shadowed area; swapping the order would cast the shadow around the gap as well.
         */
        internal val noPapersItem: @Composable LazyItemScope.() -> Unit = {
            Card(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .shadow(
                            elevation = 8.dp,
                            shape = RoundedCornerShape(22.dp),
                        ),
                shape = RoundedCornerShape(22.dp),
                colors =
                    CardDefaults.cardColors(
                        containerColor = Color.White,
                    ),
                elevation =
                    CardDefaults.cardElevation(
                        defaultElevation = 0.dp,
                    ),
                content = noPapersCardBody,
            )
        }

        /**
         * Confirmation banner content with no receiver, so the slot that hosts it supplies the
         * background. A 24dp icon and a two-line column sit 12dp apart, vertically centered inside
         * 14dp padding.
         */
        internal val subscribedBanner: @Composable () -> Unit = {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(all = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The icon's contentDescription is null, so screen readers rely on the two text
                // lines beside it.
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color(0xFF15803D),
                )
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        text = uiTitleWords("You are subscribed"),
                        modifier = Modifier,
                        color = Color(0xFF14532D),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = uiTitleWords("Full access from your papers list."),
                        modifier = Modifier,
                        color = Color(0xFF166534),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }

        /**
         * Notice banner with the same Row layout as subscribedBanner but a single raw-string
         * line. A lineHeight of 17sp on 12sp text gives 5sp of extra leading when the sentence
         * wraps beside the icon.
         */
        internal val razorpayCheckoutNotice: @Composable () -> Unit = {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(all = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color(0xFFD97706),
                )
                Text(
                    text = "Paid checkout opens securely in-app through Razorpay.",
                    modifier = Modifier,
                    color = Color(0xFF92400E),
                    fontSize = 12.sp,
                    lineHeight = 17.sp,
                )
            }
        }

        /**
         * Demo-unlock button label at 13sp SemiBold. It sets no color, so it follows the enclosing
         * button's content color.
         */
        internal val demoUnlockButtonLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = uiTitleWords("Demo unlock (no payment)"),
                modifier = Modifier,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        /**
         * Header list item for the subscriptions list. The 4dp spacing keeps the subtitle close
         * under the 22sp title, and only the title goes through uiTitleWords.
         */
        internal val subscriptionsHeaderItem: @Composable LazyItemScope.() -> Unit = {
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = uiTitleWords("My subscriptions"),
                    modifier = Modifier,
                    color = Color(0xFF111827),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                Text(
                    text = "Papers you are subscribed to and when access ends.",
                    modifier = Modifier,
                    color = Color(0xFF64748B),
                    fontSize = 13.sp,
                )
            }
        }

        /**
         * Button label that sets white text instead of inheriting the content color. It stays
         * white whatever container color the button has, so changing that container changes how
         * well this label reads.
         */
        internal val viewPapersButtonLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = uiTitleWords("View papers & pricing"),
                modifier = Modifier,
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }

        /**
         * Status chip text. Its color is set here but the chip background is not, so the
         * surrounding container supplies it.
         */
        internal val activeChipLabel: @Composable () -> Unit = {
            Text(
                text = uiTitleWords("Active"),
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color(0xFF166534),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        internal val paperOneTileContent: @Composable () -> Unit = {
            Column(
                modifier =
                    Modifier.padding(
                        horizontal = 10.dp,
                        vertical = 8.dp,
                    ),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "TET Paper I",
                    modifier = Modifier,
                    color = Color(0xFF1D4ED8),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "Classes 1\u20135 syllabus",
                    modifier = Modifier,
                    color = Color(0xFF475569),
                    fontSize = 11.sp,
                )
                Text(
                    text = "Tap to view",
                    modifier = Modifier,
                    color = Color(0xFF1D4ED8),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        /**
         * Counterpart of paperOneTileContent for TET Paper II. Layout, sizes and weights match;
         * only the text and the accent color of the first and last lines differ. A layout change
         * made to one tile has to be made to the other to keep them aligned.
         */
        internal val paperTwoTileContent: @Composable () -> Unit = {
            Column(
                modifier =
                    Modifier.padding(
                        horizontal = 10.dp,
                        vertical = 8.dp,
                    ),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "TET Paper II",
                    modifier = Modifier,
                    color = Color(0xFF0EA5E9),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "Classes 6\u20138 syllabus",
                    modifier = Modifier,
                    color = Color(0xFF475569),
                    fontSize = 11.sp,
                )
                Text(
                    text = "Tap to view",
                    modifier = Modifier,
                    color = Color(0xFF0EA5E9),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        /**
         * This label and the one below set an explicit color and SemiBold weight, so they ignore
         * the content color of the enclosing button.
         */
        internal val takeMockButtonLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "Take a mock",
                modifier = Modifier,
                color = Color(0xFF0EA5E9),
                fontWeight = FontWeight.SemiBold,
            )
        }

        /**
         * Same color and weight as takeMockButtonLabel, so the two labels match when shown side by
         * side.
         */
        internal val browseExamsButtonLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "Browse exams",
                modifier = Modifier,
                color = Color(0xFF0EA5E9),
                fontWeight = FontWeight.SemiBold,
            )
        }

        /**
         * Wraps OfficialExamNotice as a list item. syllabusOfficialExamNoticeItem does the same as a
         * separate value.
         */
        internal val officialExamNoticeItem: @Composable LazyItemScope.() -> Unit = {
            OfficialExamNotice()
        }

        /**
         * Body for the bordered Surface in whatYouGetItem: a bold heading and a bullet list,
         * spaced 8dp apart.
         */
        internal val whatYouGetBody: @Composable () -> Unit = {
            Column(
                modifier =
                    Modifier.padding(
                        horizontal = 14.dp,
                        vertical = 12.dp,
                    ),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "What you get",
                    modifier = Modifier,
                    color = Color(0xFF0F172A),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "• Exam domains → series → timed mocks\n• Instant scores, solutions and reports\n• Marathi + English papers where available\n• Subscriptions, trials and Razorpay checkout",
                    modifier = Modifier,
                    color = Color(0xFF475569),
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                )
            }
        }

        /**
         * Full-width white Surface with a 1dp border and 16dp corners. Its content is
         * whatYouGetBody, so the border encloses that column's 14dp by 12dp padding.
         */
        internal val whatYouGetItem: @Composable LazyItemScope.() -> Unit = {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = Color.White,
                border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
                content = whatYouGetBody,
            )
        }

        /**
         * Second OfficialExamNotice item, the same as officialExamNoticeItem. Each is a distinct
         * value, so one list can use it without the other.
         */
        internal val syllabusOfficialExamNoticeItem: @Composable LazyItemScope.() -> Unit = {
            OfficialExamNotice()
        }
    }
}
