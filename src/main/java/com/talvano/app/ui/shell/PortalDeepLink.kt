/*
 * Maps web links on the accepted site hosts to app tab identifiers, maps tabs back to web paths
 * with screen titles, and turns relative or bare links into absolute URLs. An incoming URI is
 * host-checked by isTalvanoHost and then either parsed as an auth link or normalized and matched
 * against path rules to yield a tab string. A tab string is then routed by dispatchResolvedTab,
 * which uses inAppWebPathForTab to choose between a web page and a native tab. Tabs starting with
 * WEB_TAB_PREFIX carry a site-relative path that webTabForPath builds and inAppWebPathForTab
 * unpacks. The object holds no mutable state.
 */
package com.talvano.app.ui.shell

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.net.URI
import java.util.Locale

/** Portal deep links and in-app web resource paths. */
object PortalDeepLink {
    const val TAB_REFUND_WEB = "refund_web"
    const val TAB_CONTACT_WEB = "contact_web"
    const val TAB_DISCLAIMER_WEB = "disclaimer_web"
    const val TAB_DOWNLOAD_ANDROID = "download_android"
    /**
     * Tab strings with this prefix carry a relative site path after it, for example
     * "webpath:mahatet/practice".
     */
    const val WEB_TAB_PREFIX = "webpath:"

    /**
     * Keys are lowercase paths with a leading slash and no trailing slash, so they match the path
     * normalized in resolveKnownPortalTab; values are the screen titles returned by
     * titleForWebPath.
     */
    private val landingWebPaths = mapOf(
        "/mahatet/practice" to "Practice",
        "/mahatet/why-us" to "Why StudyHub",
        "/mahatet/preparation-guide" to "Preparation guide",
        "/mahatet/features" to "Features",
        "/mahatet/success-stories" to "Success stories",
        "/mahatet/marathi-medium" to "Marathi medium",
    )

    /**
     * Leading slashes are dropped, so "/mahatet/features" becomes "webpath:mahatet/features".
     */
    fun webTabForPath(relativePath: String): String =
        "$WEB_TAB_PREFIX${relativePath.trimStart('/')}"

    private fun isTalvanoHost(host: String): Boolean {
        val h = host.lowercase(Locale.US)
        // An empty host passes this check; resolveKnownPortalTab and resolvePortalTabFromUri
        // reject empty hosts themselves, but the auth parsers rely on this check alone.
        return h == "studyhub.example" || h == "www.studyhub.example" || h.endsWith(".studyhub.example") ||
            h == "studyhub-dev.example" || h == "localhost" || h.isEmpty() || h == "10.0.2.2" || h == "10.0.3.2"
    }

    fun absoluteUrl(raw: String, webBaseUrl: String): String {
        val trimmed = raw.trim()
        // Blank input yields the base URL with its trailing slashes removed.
        if (trimmed.isEmpty()) return webBaseUrl.trimEnd('/')
        if (trimmed.startsWith("http://", ignoreCase = true)) {
            // If parsing fails the host is empty, so the URL falls through and is returned
            // unchanged.
            val httpHost = runCatching { URI(trimmed).host }.getOrNull().orEmpty().lowercase(Locale.US)
            if (httpHost == "studyhub.example" || httpHost.endsWith(".studyhub.example")) {
                return "https://${trimmed.substring(7)}"
            }
            return trimmed
        }
        if (trimmed.startsWith("https://", ignoreCase = true)) return trimmed
        // Text with a dot, no space and no leading slash is taken as a bare host, and it gets the
        // base URL's scheme.
        if (trimmed.contains('.') && !trimmed.contains(' ') && !trimmed.startsWith('/')) {
            return "${if (webBaseUrl.startsWith("https", ignoreCase = true)) "https" else "http"}://$trimmed"
        }
        return "${webBaseUrl.trimEnd('/')}/${trimmed.trimStart('/')}"
    }

    fun parsePasswordReset(uri: Uri?): PasswordResetParts? {
        if (uri == null) return null
        val host = uri.host.orEmpty()
        if (!isTalvanoHost(host)) return null
        val path = uri.path.orEmpty()
        // Finds a reset-password segment at any depth, case-insensitively, and captures the
        // following segment as the token.
        val match = Regex(
            """/(?:.*/)?reset-password/([^/?#]+)""",
            RegexOption.IGNORE_CASE,
        ).find(path) ?: return null
        val token = match.groupValues[1].trim()
        if (token.isEmpty()) return null
        // The email query parameter is optional; a blank value becomes null.
        val email = uri.getQueryParameter("email")?.trim()?.takeIf { it.isNotEmpty() }
        return PasswordResetParts(token = token, email = email)
    }

    fun resolveAuthDeepLink(uri: Uri?): AuthDeepLink? {
        // A password-reset match wins; forgot-password is checked only when no reset token is
        // found.
        parsePasswordReset(uri)?.let { return AuthDeepLink.PasswordReset(it.token, it.email) }
        if (uri == null) return null
        val host = uri.host.orEmpty()
        if (!isTalvanoHost(host)) return null
        val path = uri.path.orEmpty().trim().lowercase(Locale.US)
        if (path.contains("/forgot-password")) return AuthDeepLink.ForgotPassword
        return null
    }

    fun resolveKnownPortalTabFromUri(uri: Uri?): String? {
        if (uri == null) return null
        return resolveKnownPortalTab(uri.host, uri.path)
    }

    fun resolveKnownPortalTabFromUrl(url: String): String? {
        // An unparsable URL yields null rather than throwing.
        val parsed = runCatching { URI(url.trim()) }.getOrNull() ?: return null
        return resolveKnownPortalTab(parsed.host, parsed.path)
    }

    private fun resolveKnownPortalTab(hostRaw: String?, pathRaw: String?): String? {
        val host = hostRaw.orEmpty().lowercase(Locale.US)
        var path = pathRaw.orEmpty().trim().lowercase(Locale.US)
        // A trailing slash is removed except on the root "/", so "/mahatet/practice/" matches its
        // map key.
        if (path.length > 1) path = path.trimEnd('/')
        if (host.isEmpty() || !isTalvanoHost(host)) return null
        // Auth, admin and staff pages are never mapped to a portal tab.
        if (path.contains("/reset-password") || path.contains("/forgot-password") ||
            path.contains("/login") || path.contains("/register") ||
            path.contains("/admin") || path.contains("/teacher") || path.startsWith("/students") ||
            path.contains("/question-bank")
        ) {
            return null
        }

        // Only one segment after notices matches; the slug comes out lowercase because the path
        // was lowercased above.
        val noticeSlug = Regex("""^/mahatet/notices/([^/]+)$""").find(path)
        if (noticeSlug != null) return webTabForPath("mahatet/notices/${noticeSlug.groupValues[1]}")

        landingWebPaths[path]?.let { return webTabForPath(path.trimStart('/')) }

        // Rules use substring tests and the first match wins, so order matters:
        // "/my/subscriptions" maps to "subscriptions" before the broader "/subscriptions" rule,
        // and "/mahatet/notices" reaches "tet_updates" through endsWith.
        return when {
            path.contains("/privacy") -> "legal_privacy"
            path.contains("/terms") -> "legal_terms"
            path.contains("/refund") -> TAB_REFUND_WEB
            path.contains("/download") || path == "/mahatet/app" || path.endsWith("/mahatet/app") ->
                TAB_DOWNLOAD_ANDROID
            path.contains("/contact") -> TAB_CONTACT_WEB
            path.contains("/disclaimer") -> TAB_DISCLAIMER_WEB
            path.contains("/exam-calendar") ||
                path.contains("/current-affairs") ||
                path.endsWith("/notices") ||
                path.contains("/tet-update") ||
                path.contains("/updates") -> "tet_updates"
            path.contains("/complete-paper") -> "complete_paper"
            path.contains("/my-exams") || path.contains("/my/competitive") -> "my_exams"
            path.contains("/exam-series") ||
                path.contains("/exam_series") ||
                path.contains("/competitive-exams") -> "exam_series"
            path.contains("/my/subscriptions") -> "subscriptions"
            path.contains("/subscriptions") ||
                path.contains("/plans") ||
                path.contains("/papers") ||
                path.contains("/mahapass") -> "plans"
            path.contains("/payments") -> "payments"
            path.contains("/profile") -> "profile"
            path.contains("/leaderboard") -> "leaderboard"
            path.contains("/result") -> "result"
            path.contains("/offer") || path.contains("/promotion") -> "offers"
            path.contains("/analytics") -> "analytics"
            // Any "2" anywhere in the path selects paper 2, for example "/syllabus-paper-2".
            path.contains("/syllabus") && path.contains("2") -> "syllabus_paper_2"
            path.contains("/syllabus") -> "syllabus_paper_1"
            path.contains("/about") -> "about_mahatet"
            path == "/mahatet/exam" || path.endsWith("/mahatet/exam") -> "about_mahatet"
            path.contains("/my/exams") -> "list"
            // An empty path occurs when the link has a host but no path.
            path.isEmpty() ||
                path == "/" ||
                path.contains("/dashboard") ||
                path.contains("/home") ||
                path == "/student" ||
                path.endsWith("/student/dashboard") -> "dashboard"
            else -> null
        }
    }

    /**
     * Rejects empty or foreign hosts before handing the URI to the same resolution used by
     * resolveKnownPortalTabFromUri.
     */
    fun resolvePortalTabFromUri(uri: Uri?): String? {
        val host = uri?.host.orEmpty().lowercase(Locale.US)
        if (host.isEmpty() || !isTalvanoHost(host)) return null
        return resolveKnownPortalTabFromUri(uri)
    }

    /** Web path + screen title for in-app android route when the tab needs its own page. */
    fun inAppWebPathForTab(tab: String): Pair<String, String>? {
        // Web-path tabs become their relative path and a derived title.
        if (tab.startsWith(WEB_TAB_PREFIX)) {
            val relative = tab.removePrefix(WEB_TAB_PREFIX)
            return relative to titleForWebPath(relative)
        }
        return when (tab) {
            TAB_REFUND_WEB -> "refund-policy" to "Refund policy"
            TAB_CONTACT_WEB -> "mahatet/contact" to "Contact"
            TAB_DISCLAIMER_WEB -> "mahatet/disclaimer" to "Disclaimer"
            TAB_DOWNLOAD_ANDROID -> "download/android" to "Download Android app"
            else -> null
        }
    }

    /**
     * Tabs with an in-app web page go to onWebPage; any other tab is passed unchanged to
     * onNativeTab.
     */
    fun dispatchResolvedTab(
        tab: String,
        onNativeTab: (String) -> Unit,
        onWebPage: (webPath: String, title: String) -> Unit,
    ) {
        val web = inAppWebPathForTab(tab)
        if (web != null) onWebPage(web.first, web.second) else onNativeTab(tab)
    }

    /** Public site path for unauthenticated guests, or null when the tab has none. */
    fun guestPublicWebPathForTab(tab: String): String? {
        // Tabs with an in-app web page reuse that path, so those tabs never reach the mapping
        // below.
        inAppWebPathForTab(tab)?.let { return it.first }
        return when (tab) {
            "tet_updates" -> "mahatet/notices"
            TAB_REFUND_WEB -> "refund-policy"
            "faq" -> "mahatet/faq"
            "plans" -> "mahatet/papers"
            "exam_series" -> "competitive-exams"
            "syllabus_paper_1", "syllabus_paper_2" -> "mahatet/syllabus"
            "about_mahatet" -> "mahatet/exam"
            else -> null
        }
    }

    /**
     * Titles come from the landing map, then "Exam update" for notice pages, else the last segment
     * with hyphens as spaces and its first letter capitalized: "x/exam-calendar" gives "Exam
     * calendar".
     */
    private fun titleForWebPath(relative: String): String {
        val path = "/${relative.trimStart('/')}"
        landingWebPaths[path]?.let { return it }
        if (relative.startsWith("mahatet/notices/")) return "Exam update"
        return relative.substringAfterLast('/').replace('-', ' ')
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.US) else it.toString() }
    }

    fun openInSystemBrowser(context: Context, raw: String, webBaseUrl: String) {
        val url = absoluteUrl(raw, webBaseUrl)
        // Exceptions from starting the activity, such as when no app handles the URL, are
        // swallowed, so the call then does nothing.
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
