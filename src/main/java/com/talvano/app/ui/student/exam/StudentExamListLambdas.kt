/*
 * Provides fixed composable lambdas for the exam list: two lazy-list items, a search field's label
 * and icon, a button label and a locked-state row. Each is a val on an object, so every read
 * returns the same lambda instance rather than a new one per composition. None takes parameters,
 * so none can show per-exam data.
 */
package com.talvano.app.ui.student.exam

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talvano.app.ui.common.MateScreenHero
import com.talvano.app.ui.common.uiTitleWords
import com.talvano.app.ui.theme.MahatetMuted

// Stateless composable lambdas shared by the student exam list screen.
internal object StudentExamListLambdas {
    /**
     * The LazyItemScope receiver lets this be passed directly as item content; it draws nothing
     * but 72 dp of height.
     */
    val spacerItem: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(72.dp)) }

    /**
     * The three strings are positional, so swapping them changes which slot of MateScreenHero each
     * fills.
     */
    val heroHeaderItem: @Composable LazyItemScope.() -> Unit = {
        MateScreenHero(
            uiTitleWords("Practice"),
            uiTitleWords("Your exams"),
            uiTitleWords("Search, filter, and start any mock in one tap"),
        )
    }

    val searchLabel: @Composable () -> Unit = { Text(uiTitleWords("Search exams by name")) }

    /**
     * A null contentDescription leaves the icon unannounced to accessibility services.
     */
    val searchIcon: @Composable () -> Unit = { Icon(Icons.Filled.Search, contentDescription = null, tint = MahatetMuted) }

    /**
     * The RowScope receiver matches the content slot of Material 3 buttons.
     */
    val startFreshLabel: @Composable RowScope.() -> Unit = { Text(uiTitleWords("Start fresh"), fontWeight = FontWeight.SemiBold) }

    val lockedRow: @Composable () -> Unit = {
        Row(
            Modifier.fillMaxWidth().padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is unlabelled because the "Locked" text beside it carries the meaning.
            Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(18.dp), tint = MahatetMuted)
            Spacer(Modifier.width(8.dp))
            Text(uiTitleWords("Locked"), color = MahatetMuted, fontWeight = FontWeight.SemiBold)
        }
    }
}
