/*
 * Renders a question's math text with KaTeX inside a WebView whose page is served from the app's
 * bundled assets, and grows the composable to the height the page reports. Each set of render
 * inputs is joined into one key, which the update step stores on the view as a tag. If the page
 * has finished loading, the render script runs at once; otherwise onPageFinished rebuilds the
 * script from the stored key. The page reports its height through the "Android" interface, and
 * that value is posted to the UI thread, clamped, filtered for jitter and written to Compose
 * state. The WebView is destroyed when the composable leaves composition.
 */
package com.talvano.app.ui.common

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.webkit.WebViewAssetLoader
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Keys for View tags on the WebView, so page readiness, the last render key and the last reported
 * pixel height stay with the view across recompositions.
 */
private const val TAG_PAGE_READY = "katex_page_ready"
private const val TAG_LAST_RENDER = "katex_last_render_key"
private const val TAG_LAST_HEIGHT = "katex_last_height_px"

/**
 * This host is WebViewAssetLoader's default domain, so the "/assets/" path handler serves this
 * page from the app's assets folder rather than the network.
 */
private const val KATEX_PAGE_URL = "https://appassets.androidplatform.net/assets/katex/mcq-math.html"

/**
 * KaTeX WebView renderer that sizes itself to the rendered content height.
 */
@Composable
fun McqMathView(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: Float = 16f,
    textColor: String = "#0F172A",
    fontWeight: String = "normal",
    fallbackPlain: String = "",
    compact: Boolean = false,
    onHeightChange: (Int) -> Unit = {},
) {
    val density = LocalDensity.current.density

    val renderKey = remember(text, fontSize, textColor, fontWeight, fallbackPlain, compact) {
        // The NUL separator lets buildRenderJsFromKey split the key back into parts, so this order
        // must match the indices it reads: text, size, color, weight, fallback.
        listOf(text, fontSize, textColor, fontWeight, fallbackPlain, compact).joinToString("\u0000")
    }

    // Rough initial height so the layout doesn't jump before the page reports its real height
    val estimatedMinHeight = remember(text, fallbackPlain, fontSize, compact) {
        val source = fallbackPlain.ifBlank { text }
        val charsPerLine = if (compact) 48f else 36f
        // The line count is capped at 8 when compact and 40 otherwise, so a very long string
        // reserves a bounded height before the real one arrives.
        val lines = ceil(source.length / charsPerLine.coerceAtLeast(1f))
            .toInt()
            .coerceIn(1, if (compact) 8 else 40)
        val explicitLines = source.count { it == '\n' }
        val base = if (compact) 10f else 20f
        val lineHeight = (if (compact) 1.45f else 1.65f) * fontSize
        // For example, 100 characters at 16f, not compact: ceil(100 / 36) = 3 lines, times 1.65 *
        // 16 = 26.4, plus 20 gives 99.2 dp.
        Dp((lines + explicitLines) * lineHeight + base)
    }

    // Keyed on renderKey, so new content starts again from its own estimate instead of keeping the
    // previous content's height.
    val webViewHeightDp = remember(renderKey) { mutableStateOf(estimatedMinHeight) }
    // The WebView's height callback is made once, so it reaches the state of the current content
    // through this holder.
    val currentHeightDp = rememberUpdatedState(webViewHeightDp)
    val webViewHolder = remember { mutableStateOf<WebView?>(null) }

    // clean release resources gracefully
    DisposableEffect(Unit) {
        onDispose {
            webViewHolder.value?.let { destroyMathWebView(it) }
            webViewHolder.value = null
        }
    }

    val webViewModifier = modifier
        .fillMaxWidth()
        .height(webViewHeightDp.value)

    val factory = remember(compact, density, currentHeightDp, onHeightChange) {
        { ctx: Context ->
            val assetLoader = WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(ctx))
                .build()
            val heightPad = if (compact) 8f else 12f
            createMathWebView(ctx) { px ->
                val nextDp = Dp(px / density + heightPad)
                val lastPx = getTag(TAG_LAST_HEIGHT.hashCode()) as? Int ?: 0
                // Ignore tiny height jitter reported by the page
                if (lastPx <= 0 || abs(px - lastPx) >= 3) {
                    // A change of at least 3 px, or the first report after a reset to 0, is
                    // recorded, but the Compose height and onHeightChange change only when the dp
                    // target moves by 1.5 or more.
                    setTag(TAG_LAST_HEIGHT.hashCode(), px)
                    val heightDp = currentHeightDp.value
                    if (abs(nextDp.value - heightDp.value.value) >= 1.5f) {
                        heightDp.value = nextDp
                        onHeightChange(px)
                    }
                }
            }.apply {
                webViewClient = object : WebViewClient() {
                    override fun shouldInterceptRequest(
                        view: WebView?,
                        request: WebResourceRequest?,
                    ): WebResourceResponse? {
                        val url = request?.url ?: return null
                        // Requests for the asset host are answered from bundled assets; for other
                        // URLs the loader returns null and WebView handles them itself.
                        return assetLoader.shouldInterceptRequest(url)
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        val webView = view ?: return
                        webView.setTag(TAG_PAGE_READY.hashCode(), true)
                        // If update ran before the page was ready, it only stored the key, so the
                        // pending render is replayed here from that key.
                        val key = webView.getTag(TAG_LAST_RENDER.hashCode()) as? String ?: return
                        webView.evaluateJavascript(buildRenderJsFromKey(key), null)
                    }
                }
                loadUrl(KATEX_PAGE_URL)
                // onDispose reaches this view through webViewHolder to destroy it.
                webViewHolder.value = this
            }
        }
    }

    val update = remember(renderKey, text, fontSize, textColor, fontWeight, fallbackPlain) {
        { view: WebView ->
            webViewHolder.value = view
            // Skipping an unchanged key keeps recompositions from re-running the render.
            if (view.getTag(TAG_LAST_RENDER.hashCode()) != renderKey) {
                view.setTag(TAG_LAST_RENDER.hashCode(), renderKey)
                // Resetting the last height to 0 makes the first report from the new render bypass
                // the 3 px jitter filter.
                view.setTag(TAG_LAST_HEIGHT.hashCode(), 0)
                val js = buildRenderJs(text, fontSize, textColor, fontWeight, fallbackPlain)
                // Before the page is ready the script is not run here; onPageFinished replays it
                // from the stored key.
                if (view.getTag(TAG_PAGE_READY.hashCode()) == true) {
                    view.evaluateJavascript(js, null)
                }
            }
        }
    }

    AndroidView(factory = factory, modifier = webViewModifier, update = update)
}

/**
 * Creates a non-interactive, transparent WebView whose page reports its content height
 * through the "Android" JavaScript interface.
 */
private fun createMathWebView(
    context: Context,
    onHeightPx: WebView.(Int) -> Unit,
): WebView =
    WebView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        setBackgroundColor(Color.TRANSPARENT)
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        isClickable = false
        isFocusable = false
        isFocusableInTouchMode = false
        isLongClickable = false
        // Returning true consumes every touch, so the page never reacts to taps or scrolling.
        setOnTouchListener { _, _ -> true }
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            loadWithOverviewMode = false
            useWideViewPort = false
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            setSupportZoom(false)
            displayZoomControls = false
            textZoom = 100
        }
        val view = this
        addJavascriptInterface(
            object {
                @JavascriptInterface
                fun onHeightReceived(height: Float) {
                    // JavascriptInterface methods are called on a WebView background thread, so
                    // the callback is posted to the UI thread, where views and Compose state may
                    // be changed.
                    view.post {
                        // The height is clamped to 20..4000 px and truncated, so a zero or runaway
                        // value from the page cannot collapse or blow up the layout.
                        view.onHeightPx(height.coerceIn(20f, 4000f).toInt())
                    }
                }
            },
            "Android",
        )
    }

private fun destroyMathWebView(webView: WebView) {
    // Teardown failures are swallowed so that onDispose never throws.
    runCatching {
        webView.stopLoading()
        webView.loadUrl("about:blank")
        webView.clearHistory()
        webView.removeAllViews()
        webView.webChromeClient = null
        // A plain client replaces the custom one, so its onPageFinished no longer replays a render
        // during teardown.
        webView.webViewClient = WebViewClient()
        webView.destroy()
    }
}

/**
 * JSONObject.quote turns each string into a quoted, escaped JavaScript string literal; fontSize is
 * inserted as a Kotlin Float, such as 16.0.
 */
private fun buildRenderJs(
    text: String,
    fontSize: Float,
    color: String,
    weight: String,
    fallback: String,
): String =
    "renderMcqKatex(${JSONObject.quote(text)}, $fontSize, ${JSONObject.quote(color)}, ${JSONObject.quote(weight)}, ${JSONObject.quote(fallback)})"

private fun buildRenderJsFromKey(key: String): String {
    // limit = 6 keeps at most six parts; the sixth, the compact flag, is not passed to the page.
    val parts = key.split("\u0000", limit = 6)
    // With fewer than four parts, a render call with default values is returned instead of
    // indexing past the list.
    if (parts.size < 4) return "renderMcqKatex('', 16, '#0F172A', 'normal', '')"
    return buildRenderJs(parts[0], parts[1].toFloatOrNull() ?: 16f, parts[2], parts[3], parts.getOrElse(4) { "" })
}
