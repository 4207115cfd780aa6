// Stand-in for the app's REST backend (…/api/v1/): an HTTP server on the JDK's com.sun.net.httpserver
// with Gson, holding in-memory state seeded from seed.json beside this file. Not part of the app:
// tests start it in-process, and `main` runs it on its own.
package com.talvano.stub.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class StubBackend(seedFile: File? = null) {
    val store = Store(Gson().fromJson(locateSeed(seedFile).readText(), Seed::class.java))
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null

    val port: Int get() = server?.address?.port ?: error("StubBackend is not started")
    val baseUrl: String get() = "http://127.0.0.1:$port/api/v1/"

    /** Demo unlock switch, reported as meta.dummy_purchase_enabled. Off unless a test turns it on. */
    var dummyPurchaseEnabled: Boolean
        get() = synchronized(store) { store.dummy }
        set(v) = synchronized(store) { store.dummy = v }

    /** Listens on 127.0.0.1:[port]; 0 (the default without -Dbackend.port) picks a free port. */
    fun start(port: Int = System.getProperty("backend.port")?.toIntOrNull() ?: 0): StubBackend {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
            start()
        }
        return this
    }

    fun stop() { server?.run { stop(0); (executor as? ExecutorService)?.shutdown() }; server = null }

    /** Last 6-digit password-reset code issued for [email], and the token of its link (the same code); both are printed to stdout. */
    fun lastResetCode(email: String): String? = synchronized(store) { store.resets[email.trim().lowercase()]?.code }
    fun lastResetToken(email: String): String? = synchronized(store) { store.resets[email.trim().lowercase()]?.token }
    fun lastOrderId(email: String): String? = synchronized(store) {
        store.userByEmail(email)?.let { u -> store.orders.values.lastOrNull { it.user == u.id }?.id }
    }
    fun fcmTokens(email: String): Set<String> = synchronized(store) { store.userByEmail(email)?.fcm?.toSet().orEmpty() }
    fun loggedOutFcmTokens(): List<String> = synchronized(store) { store.loggedOutFcm.toList() }

    companion object {
        const val RAZORPAY_KEY_ID = "rzp_test_StandIn00000001"
        const val RAZORPAY_KEY_SECRET = "standin_secret_5f2c9a7e41d04b8e"
        const val MULTI_LOGIN = "Multipal Login Detected ."

        /** Razorpay's payment signature: hex HMAC-SHA256 of "orderId|paymentId" keyed with the key secret. */
        fun sign(orderId: String, paymentId: String): String = Mac.getInstance("HmacSHA256")
            .apply { init(SecretKeySpec(RAZORPAY_KEY_SECRET.toByteArray(), "HmacSHA256")) }
            .doFinal("$orderId|$paymentId".toByteArray()).joinToString("") { "%02x".format(it) }

        /** The given file, else -Dbackend.seed, else stubs/backend/seed.json in the working directory or above. */
        fun locateSeed(given: File?): File = given ?: System.getProperty("backend.seed")?.let(::File)
            ?: generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
                .map { File(it, "stubs/backend/seed.json") }.firstOrNull { it.isFile }
            ?: error("stubs/backend/seed.json not found; set -Dbackend.seed=<path>")

        @JvmStatic
        fun main(args: Array<String>) {
            val b = StubBackend().run { args.firstOrNull()?.toIntOrNull()?.let(::start) ?: start() }
            println("Stand-in backend listening at ${b.baseUrl}")
            Thread.currentThread().join()
        }
    }

    // ---- HTTP plumbing ----
    private enum class Level { PUBLIC, USER, STUDENT, ADMIN }
    class Req(val path: List<String>, val q: Map<String, String>, val b: JsonObject) {
        lateinit var u: User
        val id get() = path[0].toLong()
    }
    private class Route(val method: String, val re: Regex, val level: Level, val fn: Store.(Req) -> Any?)

    private fun handle(ex: HttpExchange) {
        var status = 200
        val body = try {
            val path = ex.requestURI.rawPath.removePrefix("/api/v1/").trim('/')
            val hit = routes.mapNotNull { r -> r.re.matchEntire(path)?.let { r to it } }.takeIf { ex.requestURI.rawPath.startsWith("/api/v1/") }
            if (hit.isNullOrEmpty()) fail(404, "The route $path could not be found.")
            val (route, m) = hit.find { it.first.method == ex.requestMethod } ?: fail(405, "The ${ex.requestMethod} method is not supported for route $path.")
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val json = if (text.isBlank()) JsonObject() else runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
                ?: fail(400, "The request body is not a JSON object.")
            val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val req = Req(m.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }, q, json)
            synchronized(store) {
                if (route.level != Level.PUBLIC) req.u = auth(ex.requestHeaders.getFirst("Authorization"), route.level)
                route.fn(store, req)
            }
        } catch (e: ApiError) {
            status = e.status
            o("message" to e.message, "code" to e.code, "errors" to e.errors)
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            o("message" to "Stand-in backend error: $e")
        }
        val bytes = gson.toJson(body ?: o()).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** One live token per user: a newer login makes older tokens answer 401 [MULTI_LOGIN]. */
    private fun auth(header: String?, level: Level): User {
        val t = header?.trim()?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim().orEmpty()
        val sess = store.tokens[t] ?: fail(401, "Unauthenticated.")
        val u = store.users[sess.user] ?: fail(401, "Unauthenticated.")
        if (u.token != t) fail(401, MULTI_LOGIN)
        sess.end = store.now()
        if (level == Level.STUDENT && !u.isStudent) fail(403, "This account is not a student account.")
        if (level == Level.ADMIN && u.role != "admin" && u.role != "super_admin") fail(403, "You do not have admin access.")
        return u
    }

    private fun r(method: String, pattern: String, level: Level, fn: Store.(Req) -> Any?) =
        Route(method, Regex(pattern.replace("#", "(\\d+)").replace("*", "([^/]+)")), level, fn)
    private fun data(v: Any?) = o("data" to v)
    private fun msg(m: String) = o("message" to m)
    private fun Store.withMeta(v: Any?) = o("data" to v, "meta" to o("dummy_purchase_enabled" to dummy))
    private fun Store.notices() = seed.notices.sortedBy { it["published_days_ago"]?.asDouble ?: 0.0 }.map { dated(it) }
    private fun Store.live(j: JsonObject) = (j["starts_days_ago"]?.let { ago(it.asDouble) } ?: 0) <= now() && ago(-(j["ends_days"]?.asDouble ?: 1e4)) > now()
    private val P = Level.PUBLIC
    private val S = Level.STUDENT
    private val A = Level.ADMIN

    private val routes: List<Route> = listOf(
        r("POST", "auth/login", P) { login(it.b) },
        r("POST", "auth/register", P) { register(it.b) },
        r("POST", "auth/(google|firebase)", P) { fail(422, "${it.path[0].replaceFirstChar(Char::uppercase)} sign-in is not available here. Please sign in with your email and password.") },
        r("GET", "auth/me", Level.USER) { o("message" to "OK", "user" to userJson(it.u)) },
        r("POST", "auth/logout", Level.USER) {
            it.b.str("fcm_token").takeIf(String::isNotBlank)?.let { t -> loggedOutFcm += t; it.u.fcm -= t }
            tokens.remove(it.u.token); it.u.token = null
            msg("Logged out.")
        },
        r("POST", "auth/forgot-password", P) { forgot(it.b) },
        r("POST", "auth/reset-password", P) { reset(it.b) },

        r("GET", "catalog/exams", P) {
            data(exams.map { examMeta(it) + o("type" to if (it.free) "free" else "paid", "is_free" to it.free, "price" to price(it.price_paise), "questions_count" to it.questions.size) })
        },
        r("GET", "catalog/subscription-(?:papers|plans)", P) { data(seed.papers.map { paperItem(it) }) },
        r("GET", "catalog/exam-domains", P) {
            data(listOf(dated(seed.domain) + o("series_count" to seed.series.size, "series" to seed.series.map {
                o("id" to it.id, "name" to it.name, "slug" to it.slug, "exams_count" to it.exam_ids.size, "price_paise" to it.price_paise, "is_free" to it.free)
            })))
        },
        r("GET", "catalog/mahatet-exam", P) { data(o("exam_date" to day(ago(-seed.exam_date_in_days)).toString())) },
        r("GET", "catalog/mahatet-notices", P) { data(notices()) },
        r("GET", "catalog/mahatet-notices/*", P) { r -> data(notices().find { it["slug"] == r.path[0] } ?: fail(404, "Notice not found.")) },

        r("GET", "my/profile", S) { data(profile(it.u)) },
        r("PUT", "my/profile", S) { r ->
            val u = r.u; val name = r.b.str("name").trim(); val email = r.b.str("email").trim()
            checkProfile(name, email, u)
            u.name = name; u.email = email
            u.phone = r.b.str("mobile_number").trim(); u.dob = r.b.str("date_of_birth").trim(); u.address = r.b.str("address").trim()
            data(profile(u))
        },
        r("PUT", "my/password", S) {
            if (it.b.str("current_password").isEmpty()) invalid("current_password", "The current password is required.")
            if (it.b.str("current_password") != it.u.password) invalid("current_password", "The current password is incorrect.")
            it.u.password = newPassword(it.b)
            msg("Password updated.")
        },
        r("DELETE", "my/account", S) { r ->
            if (r.b.str("confirm") != "DELETE") invalid("confirm", "Type DELETE to confirm.")
            if (r.b.str("password") != r.u.password) invalid("password", "The password is incorrect.")
            users.remove(r.u.id); revoke(r.u)
            attempts.removeAll { it.user == r.u.id }; trials.removeAll { it.user == r.u.id }
            msg("Your account has been deleted.")
        },
        r("GET", "my/exams", S) { r -> data(exams.map { examSummary(r.u, it) }) },
        r("GET", "my/exams/#", S) { detail(it.u, exam(it.id)) },
        r("POST", "my/exams/#/submit", S) { submit(it.u, exam(it.id), it.b) },
        r("POST", "my/exams/#/purchase/order", S) { order(it.u, "exam", it.id) },
        r("POST", "my/exams/#/purchase/verify", S) { verify(it.u, "exam", exam(it.id).id, it.b) },
        r("GET", "my/results", S) { r -> data(attempts.filter { it.user == r.u.id }.sortedByDescending { it.at }.map(::result)) },
        r("GET", "(?:my/payments|student/payments|payment-history)", S) { paymentsOf(it.u) },
        // The report holds everything the other analytics views need; they get it as well.
        r("GET", "my/analytics/(?:report|overview|rank-trends|accuracy|topics)", S) { data(report(it.u, it.q["period"] ?: "overall")) },
        r("GET", "my/leaderboard", S) { data(leaderboard(it.u, it.q["period"] ?: "overall", it.q["exam_id"]?.toLongOrNull(), it.q["subject_id"]?.toLongOrNull())) },
        r("GET", "my/promotions", S) { data(o("promotions" to seed.promotions.filter { live(it) }.map { dated(it) }, "in_app_popup" to seed.popup?.takeIf { live(it) }?.let { dated(it) })) },
        r("GET", "my/subscriptions/papers", S) { r -> withMeta(seed.papers.map { paperItem(it, r.u) }) },
        r("POST", "my/subscriptions/papers/#/trial/start", S) { startTrial(it.u, "paper", paper(it.id)) },
        r("POST", "my/subscriptions/papers/#/purchase/order", S) { order(it.u, "paper", paper(it.id).id) },
        r("POST", "my/subscriptions/papers/#/purchase/verify", S) { verify(it.u, "paper", paper(it.id).id, it.b) },
        r("POST", "my/subscriptions/papers/#/purchase/dummy", S) { dummy(it.u, "paper", paper(it.id).id) },
        r("POST", "my/device/fcm-token", S) {
            it.u.fcm += it.b.str("token").trim().ifEmpty { invalid("token", "The token field is required.") }
            msg("Device token saved.")
        },
        r("GET", "admin/analytics/overview", A) { data(adminOverview(it.q["period"] ?: "30d")) },
        r("GET", "admin/analytics/live", A) { data(adminLive()) },
        r("GET", "admin/analytics/payments", A) { data(adminPayments(it.q["period"] ?: "30d")) },
        r("GET", "admin/analytics/registrations", A) { data(adminRegistrations(it.q["period"] ?: "30d")) },
        r("GET", "admin/analytics/activity", A) { data(adminActivity(it.q["period"] ?: "30d")) },
        r("GET", "admin/analytics/tests", A) { data(adminTests(it.q["period"] ?: "30d")) },
        r("GET", "admin/analytics/accuracy", A) { data(adminAccuracy(it.q["period"] ?: "30d")) },
        r("GET", "admin/analytics/insights", A) { data(o("insights" to insights(window(it.q["period"], "30d")))) },
        r("GET", "admin/analytics/(risk|top-students)", A) { r ->
            val w = window(r.q["period"], "30d")
            val per = (r.q["per_page"]?.toIntOrNull() ?: 20).coerceIn(1, 100); val page = (r.q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
            data(o("students" to (if (r.path[0] == "risk") risk(w) else topStudents(w)).drop((page - 1) * per).take(per)))
        },
    ) + listOf("my/exam-series" to false, "my/complete-paper" to true).flatMap { (base, complete) ->
        listOf(
            r("GET", base, S) { r -> withMeta(seed.series.filter { it.complete == complete }.map { seriesRow(r.u, it) }) },
            r("GET", "$base/#", S) { data(o("series" to seriesRow(it.u, series(it.id, complete)))) },
            r("POST", "$base/#/trial/start", S) { startTrial(it.u, "series", series(it.id, complete)) },
            r("POST", "$base/#/purchase/order", S) { order(it.u, "series", series(it.id, complete).id) },
            r("POST", "$base/#/purchase/verify", S) { verify(it.u, "series", series(it.id, complete).id, it.b) },
            r("POST", "$base/#/purchase/dummy", S) { dummy(it.u, "series", series(it.id, complete).id) },
        )
    }
}
