package com.talvano.app.ui.common

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.talvano.app.ui.theme.MahatetIndigo
import java.net.URI

/**
 * A web page inside the app: a bar with back, the title, reload and open in browser, then the
 * page in a WebView. A null or blank title falls back to the page's host. "Open in browser" hands
 * over the page currently shown, which may differ from [url] after in-page navigation.
 */
@Composable
fun InAppWebPageScreen(
    url: String,
    title: String?,
    onBack: () -> Unit,
    onOpenExternal: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    var webView by remember { mutableStateOf<WebView?>(null) }
    var loading by remember(url) { mutableStateOf(true) }
    var currentUrl by remember(url) { mutableStateOf(url) }
    val heading = title?.takeIf { it.isNotBlank() }
        ?: runCatching { URI(url).host }.getOrNull().orEmpty()
    Column(modifier.background(Color.White)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = InAppWebPageScreenLambdas.backIcon)
            Text(
                heading,
                modifier = Modifier.weight(1f),
                color = Color(0xFF0F172A),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            IconButton(onClick = { webView?.reload() }, content = InAppWebPageScreenLambdas.reloadIcon)
            IconButton(onClick = { onOpenExternal(currentUrl) }, content = InAppWebPageScreenLambdas.openInBrowserIcon)
        }
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth(), color = MahatetIndigo)
        // A new URL makes a new WebView, so the page never shows the previous site's history.
        key(url) {
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        webViewClient = object : WebViewClient() {
                            override fun onPageStarted(view: WebView?, pageUrl: String?, favicon: Bitmap?) {
                                loading = true
                                pageUrl?.let { currentUrl = it }
                            }

                            override fun onPageFinished(view: WebView?, pageUrl: String?) {
                                loading = false
                            }
                        }
                        loadUrl(url)
                        webView = this
                    }
                },
                modifier = Modifier.fillMaxWidth().weight(1f),
            )
        }
    }
}
