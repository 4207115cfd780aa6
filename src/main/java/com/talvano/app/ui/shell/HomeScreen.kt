package com.talvano.app.ui.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.common.BrandCopy
import com.talvano.app.ui.common.BrandWordmark
import com.talvano.app.ui.theme.crackTetLoginBackgroundBrush

/** The app shell: what MainActivity shows. */
@Composable
fun HomeScreen(
    pendingDeepLinkTab: String?,
    onConsumedDeepLink: (String) -> Unit,
    pendingAuthDeepLink: AuthDeepLink?,
    onConsumedAuthDeepLink: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().background(crackTetLoginBackgroundBrush()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BrandWordmark(fontSize = 34.sp)
        Text(BrandCopy.TAGLINE, color = Color.White, style = MaterialTheme.typography.bodyMedium)
    }
}
