package com.talvano.app.ui.student

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.common.uiTitleWords

/**
 * Each lambda here is built once, when the object first loads, and is reused at every call site,
 * so none may capture per-call state.
 */
internal object `ComposableSingletons$StudentAreaKt` {
    // "Take a mock" call-to-action row: play icon beside a title and subtitle
    internal val `lambda$1541241207`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This is a null description because the title and subtitle beside it already give the
            // meaning, so screen readers skip the icon.
            Icon(
                imageVector = Icons.Filled.PlayCircle,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = Color.White
            )
            Column {
                Text(
                    text = uiTitleWords("Take a mock"),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // The 0.85 alpha ranks the subtitle below the title. Both are white, so they need
                // a coloured background behind them.
                Text(
                    text = "Start practicing",
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 11.sp
                )
            }
        }
    }

    internal val `lambda$483713461`: @Composable () -> Unit = {
        Text(
            text = uiTitleWords("Log out"),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    internal val `lambda$928337849`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Logout,
            contentDescription = null
        )
    }

    /**
     * This icon has no text beside it, so it keeps a content description for screen readers.
     */
    internal val `lambda$-311851459`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Menu,
            contentDescription = uiTitleWords("Menu")
        )
    }

    /**
     * Clip comes before background so the translucent fill is cut to the circle. The border takes
     * its own CircleShape, so it follows the same outline.
     */
    internal val `lambda$-1886032730`: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.2f))
                .border(1.dp, Color.White.copy(alpha = 0.45f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // The avatar has no label, so this description is the only thing screen readers
            // announce for it.
            Icon(
                imageVector = Icons.Filled.Person,
                contentDescription = uiTitleWords("Profile"),
                modifier = Modifier.size(20.dp),
                tint = Color.White
            )
        }
    }

    /**
     * The leading FF makes the tint fully opaque.
     */
    internal val `lambda$1768646988`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.WifiOff,
            contentDescription = null,
            tint = Color(0xFFDC2626)
        )
    }

    internal val `lambda$-141879667`: @Composable () -> Unit = {
        Text(
            text = uiTitleWords("Check connectivity"),
            fontWeight = FontWeight.Bold
        )
    }

    internal val `lambda$-2052406322`: @Composable () -> Unit = {
        Text(
            text = uiTitleWords("Can't reach the server. Please check your internet connection and try again.")
        )
    }

    internal val `lambda$-643281594`: @Composable RowScope.() -> Unit = {
        Text(
            text = "OK",
            fontWeight = FontWeight.SemiBold
        )
    }
}
