// Stand-in for the app's REST backend (…/api/v1/): seed shapes, in-memory state and the rules for
// accounts, access, scoring, trials, orders and payments. Not part of the app.
package com.talvano.stub.backend

import com.google.gson.JsonObject
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

typealias J = Map<String, Any?>

fun o(vararg p: Pair<String, Any?>): J = linkedMapOf(*p)
fun r2(d: Double) = Math.round(d * 100) / 100.0
fun pct(a: Number, b: Number) = if (b.toDouble() == 0.0) 0.0 else r2(a.toDouble() * 100 / b.toDouble())
fun iso(ms: Long): String = Instant.ofEpochMilli(ms).truncatedTo(ChronoUnit.SECONDS).toString()
val ZONE: ZoneId = ZoneId.systemDefault()
fun day(ms: Long): LocalDate = Instant.ofEpochMilli(ms).atZone(ZONE).toLocalDate()
fun dayStart(d: LocalDate) = d.atStartOfDay(ZONE).toInstant().toEpochMilli()
const val DAY = 86_400_000L
fun JsonObject.str(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

class ApiError(val status: Int, msg: String, val code: String? = null, val errors: Map<String, List<String>>? = null) : RuntimeException(msg)
fun fail(status: Int, msg: String, code: String? = null): Nothing = throw ApiError(status, msg, code)
fun invalid(field: String, msg: String): Nothing = throw ApiError(422, msg, errors = mapOf(field to listOf(msg)))

// ---- seed.json shapes (every field has a default, so Gson keeps the defaults) ----
class SeedUser(val id: Long = 0, val name: String = "", val email: String = "", val password: String = "", val role: String = "student",
    val phone: String = "", val dob: String = "", val address: String = "", val days_ago: Double = 0.0)
class SeedQ(val id: Long = 0, val subject: Long = 0, val topic: String = "", val text: String = "", val group: String? = null,
    val diagram: String? = null, val match: JsonObject? = null, val options: List<String> = emptyList(), val answer: String = "", val explanation: String = "")
class SeedExam(val id: Long = 0, val name: String = "", val subject: Long = 0, val duration: Int = 30, val marks: Double = 1.0,
    val negative: Double = 0.0, val free: Boolean = false, val price_paise: Int = 0, val coming_soon: Boolean = false, val unlimited: Boolean = false,
    val solutions: Boolean = true, val note: String = "", val days_ago: Double = 0.0, val passages: Map<String, String> = emptyMap(),
    val questions: List<SeedQ> = emptyList()) {
    val max get() = questions.size * marks
    val soon get() = coming_soon || questions.isEmpty()
}
class SeedPack(val id: Long = 0, val name: String = "", val slug: String = "", val description: String = "", val duration_days: Int = 0,
    val trial_days: Int = 0, val price_paise: Int = 0, val actual_price_paise: Int = 0, val exam_ids: List<Long> = emptyList(),
    val series_type: String? = null, val complete: Boolean = false, val free: Boolean = false)
class SeedRec(val user: Long = 0, val kind: String = "", val target: Long = 0, val exam: Long = 0, val days_ago: Double = 0.0,
    val seconds: Int = 0, val answers: Map<String, String> = emptyMap())
class Seed(val dummy_purchase_enabled: Boolean = false, val exam_date_in_days: Double = 90.0, val domain: JsonObject = JsonObject(),
    val subjects: List<JsonObject> = emptyList(), val users: List<SeedUser> = emptyList(), val exams: List<SeedExam> = emptyList(),
    val papers: List<SeedPack> = emptyList(), val series: List<SeedPack> = emptyList(), val promotions: List<JsonObject> = emptyList(),
    val popup: JsonObject? = null, val notices: List<JsonObject> = emptyList(), val payments: List<SeedRec> = emptyList(),
    val attempts: List<SeedRec> = emptyList(), val starts: List<SeedRec> = emptyList())

// ---- runtime state ----
class User(val id: Long, var name: String, var email: String, var password: String, val role: String,
    var phone: String, var dob: String, var address: String, val createdAt: Long) {
    var token: String? = null
    val fcm = linkedSetOf<String>()
    val isStudent get() = role == "student"
}
class Sess(val user: Long, val start: Long, var end: Long = start)
class Attempt(val id: Long, val user: Long, val exam: SeedExam, val answers: Map<Long, String>, val at: Long, val seconds: Int?) {
    val correct = exam.questions.count { answers[it.id] == it.answer }
    val wrong = exam.questions.count { it.id in answers } - correct
    val skipped = exam.questions.size - correct - wrong
    val score = correct * exam.marks - wrong * exam.negative
    val pct: Double get() = pct(score, exam.max)
}
class Payment(val id: Long, val user: Long, val kind: String, val target: Long, val amount: Int, val gateway: String,
    val at: Long, val ref: String, val ends: Long?)
class Trial(val user: Long, val kind: String, val target: Long, val ends: Long)
class Order(val id: String, val user: Long, val kind: String, val target: Long, val amount: Int) { var paid = false }
class Reset(val code: String, val token: String, val expires: Long)
class Start(val user: Long, val exam: Long, val at: Long)

class Store(val seed: Seed, val t0: Long = System.currentTimeMillis()) {
    val rnd = SecureRandom()
    var dummy = seed.dummy_purchase_enabled
    val users = linkedMapOf<Long, User>()
    val tokens = hashMapOf<String, Sess>()
    val sessions = mutableListOf<Sess>()
    val attempts = mutableListOf<Attempt>()
    val starts = mutableListOf<Start>()
    val payments = mutableListOf<Payment>()
    val trials = mutableListOf<Trial>()
    val orders = linkedMapOf<String, Order>()
    val resets = hashMapOf<String, Reset>()
    val loggedOutFcm = mutableListOf<String>()
    val exams = seed.exams
    val subjects = seed.subjects.associate { it["id"].asLong to it["name"].asString }
    private var seq = 1000L

    fun now() = System.currentTimeMillis()
    fun ago(days: Double) = t0 - (days * DAY).toLong()
    fun next() = ++seq
    fun rand(n: Int, abc: String = "0123456789abcdef") = (1..n).map { abc[rnd.nextInt(abc.length)] }.joinToString("")
    fun exam(id: Long) = exams.find { it.id == id } ?: fail(404, "Exam not found.")
    fun paper(id: Long) = seed.papers.find { it.id == id } ?: fail(404, "Subscription paper not found.")
    fun series(id: Long, complete: Boolean) = seed.series.find { it.id == id && it.complete == complete } ?: fail(404, "Exam series not found.")
    fun pack(kind: String, id: Long) = if (kind == "paper") paper(id) else seed.series.first { it.id == id }
    fun name(kind: String, id: Long) = if (kind == "exam") exam(id).name else pack(kind, id).name
    fun userByEmail(email: String) = users.values.find { it.email.equals(email.trim(), true) }
    fun subjectOf(e: SeedExam, q: SeedQ) = if (q.subject != 0L) q.subject else e.subject

    init {
        seed.users.forEach { users[it.id] = User(it.id, it.name, it.email, it.password, it.role, it.phone, it.dob, it.address, ago(it.days_ago)) }
        seed.payments.forEach { p ->
            val at = ago(p.days_ago)
            val amount = if (p.kind == "exam") exam(p.target).price_paise else pack(p.kind, p.target).price_paise
            payments += Payment(next(), p.user, p.kind, p.target, amount, "razorpay", at, "pay_seed$seq",
                if (p.kind == "paper") at + paper(p.target).duration_days * DAY else null)
            sessions += Sess(p.user, at - 120_000, at)
        }
        seed.starts.forEach { ago(it.days_ago).let { at -> starts += Start(it.user, it.exam, at); sessions += Sess(it.user, at, at + 60_000) } }
        seed.attempts.forEach { a ->
            val at = ago(a.days_ago)
            attempts += Attempt(next(), a.user, exam(a.exam), a.answers.mapKeys { it.key.toLong() }, at, a.seconds)
            sessions += Sess(a.user, at - a.seconds * 1000L - 60_000, at + 60_000)
        }
    }

    // ---- accounts ----
    fun userJson(u: User) = o("id" to u.id, "name" to u.name, "email" to u.email, "role" to u.role)
    fun issue(u: User, msg: String): J {
        val t = "${u.id}|" + rand(40)
        u.token = t
        tokens[t] = Sess(u.id, now()).also { sessions += it }
        return o("message" to msg, "token" to t, "token_type" to "Bearer", "user" to userJson(u))
    }
    fun revoke(u: User) { tokens.values.removeAll { it.user == u.id }; u.token = null }
    fun newPassword(b: JsonObject): String {
        val pw = b.str("password")
        if (pw.length < 8) invalid("password", "The password must be at least 8 characters.")
        if (pw.none { it.isUpperCase() } || pw.none { it.isLowerCase() }) invalid("password", "The password must contain upper and lower case letters.")
        if (pw != b.str("password_confirmation")) invalid("password", "The password confirmation does not match.")
        return pw
    }
    fun checkProfile(name: String, email: String, self: User?) {
        if (name.isBlank()) invalid("name", "The name field is required.")
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) invalid("email", "The email must be a valid email address.")
        if (userByEmail(email).let { it != null && it != self }) invalid("email", "The email has already been taken.")
    }
    fun login(b: JsonObject): J {
        val u = userByEmail(b.str("email"))
        if (u == null || u.password != b.str("password")) invalid("email", "These credentials do not match our records.")
        return issue(u, "Login successful.")
    }
    fun register(b: JsonObject): J {
        val name = b.str("name").trim(); val email = b.str("email").trim()
        checkProfile(name, email, null)
        val u = User(next(), name, email, newPassword(b), "student", b.str("phone").trim(), "", "", now())
        users[u.id] = u
        return issue(u, "Registration successful.")
    }
    fun forgot(b: JsonObject): J {
        val u = userByEmail(b.str("email")) ?: invalid("email", "We can't find a user with that email address.")
        // The e-mailed link carries the same 6-digit code: the app's reset form accepts only that.
        val code = "%06d".format(rnd.nextInt(1_000_000))
        val r = Reset(code, code, now() + 30 * 60_000).also { resets[u.email.lowercase()] = it }
        val link = "https://studyhub.example/reset-password/${r.token}?email=${URLEncoder.encode(u.email, "UTF-8")}"
        println("[stub-backend] password reset for ${u.email}: code ${r.code}, link $link")
        return o("message" to "We emailed a 6-digit reset code to ${u.email}. It is valid for 30 minutes.")
    }
    fun reset(b: JsonObject): J {
        val u = userByEmail(b.str("email")) ?: invalid("email", "We can't find a user with that email address.")
        val r = resets[u.email.lowercase()]; val otp = b.str("otp").trim(); val tok = b.str("token").trim()
        if (r == null || r.expires < now() || !((otp.isNotEmpty() && otp == r.code) || (tok.isNotEmpty() && tok == r.token)))
            invalid(if (tok.isEmpty()) "otp" else "token", "This password reset code is invalid or has expired.")
        u.password = newPassword(b)
        resets.remove(u.email.lowercase()); revoke(u)
        return o("message" to "Your password has been reset. Please log in.")
    }
    fun profile(u: User) = o("name" to u.name, "email" to u.email, "mobile_number" to u.phone, "date_of_birth" to u.dob, "address" to u.address)

    // ---- access rules ----
    fun mine(u: User, kind: String, id: Long) = payments.filter { it.user == u.id && it.kind == kind && it.target == id }
    fun trial(u: User, kind: String, id: Long) = trials.find { it.user == u.id && it.kind == kind && it.target == id }
    fun trialActive(u: User, kind: String, id: Long) = (trial(u, kind, id)?.ends ?: 0) > now()
    fun paidUntil(u: User, p: SeedPack) = mine(u, "paper", p.id).mapNotNull { it.ends }.maxOrNull()
    fun paperUntil(u: User, p: SeedPack) = listOfNotNull(paidUntil(u, p), trial(u, "paper", p.id)?.ends).filter { it > now() }.maxOrNull()
    fun owns(u: User, s: SeedPack) = mine(u, "series", s.id).isNotEmpty()
    fun viaPaper(u: User, e: SeedExam) = seed.papers.any { e.id in it.exam_ids && paperUntil(u, it) != null }
    fun viaSeries(u: User, e: SeedExam) = seed.series.any { e.id in it.exam_ids && (it.free || owns(u, it) || trialActive(u, "series", it.id)) }
    fun hasPurchase(u: User, e: SeedExam) = mine(u, "exam", e.id).isNotEmpty() || seed.series.any { e.id in it.exam_ids && owns(u, it) }
    fun access(u: User, e: SeedExam) = !e.soon && (e.free || hasPurchase(u, e) || viaPaper(u, e) || viaSeries(u, e))
    fun lastAttempt(u: User, e: SeedExam) = attempts.lastOrNull { it.user == u.id && it.exam == e }
    /** Free and unlimited exams are always open again; a single attempt is renewed by a payment for it (or a pack holding it) made after it. */
    fun attemptLeft(u: User, e: SeedExam) = e.free || e.unlimited || lastAttempt(u, e).let { last -> last == null ||
        payments.any { it.user == u.id && it.at > last.at && (if (it.kind == "exam") it.target == e.id else e.id in pack(it.kind, it.target).exam_ids) } }
    fun gate(u: User, e: SeedExam) {
        if (e.soon) fail(422, "Coming soon", "coming_soon")
        if (!access(u, e)) fail(403, "Buy this exam or activate a subscription paper to open it.", "purchase_required")
    }

    // ---- JSON shapes ----
    fun price(paise: Int) = if (paise % 100 == 0) "${paise / 100}" else "%d.%02d".format(paise / 100, paise % 100)
    fun examMeta(e: SeedExam, u: User? = null) = o("id" to e.id, "name" to e.name, "duration_minutes" to e.duration, "note" to e.note,
        "marks_per_question" to e.marks, "negative_marks_per_wrong" to e.negative, "total_questions" to e.questions.size,
        "allow_unlimited_attempts" to e.unlimited, "show_solutions_after_submit" to e.solutions,
        "is_practice_subscription_exam" to (u != null && !e.free && !hasPurchase(u, e) && viaPaper(u, e)))
    fun result(a: Attempt) = o("id" to a.id, "exam_id" to a.exam.id, "status" to "submitted", "score" to r2(a.score),
        "max_score" to r2(a.exam.max), "percentage" to a.pct, "submitted_at" to iso(a.at), "exam" to examMeta(a.exam))
    fun examSummary(u: User, e: SeedExam) = examMeta(e, u) + o("questions_count" to e.questions.size,
        "can_start" to (access(u, e) && attemptLeft(u, e)),
        "has_purchase" to hasPurchase(u, e), "is_free" to e.free, "coming_soon" to e.soon, "price" to price(e.price_paise),
        "result" to lastAttempt(u, e)?.let(::result))
    fun question(e: SeedExam, q: SeedQ, reveal: Boolean): J {
        val m = linkedMapOf<String, Any?>("id" to q.id, "question_text" to q.text, "passage_text" to q.group?.let { e.passages[it] },
            "passage_group_key" to q.group, "diagram_description" to q.diagram, "match_pair" to q.match)
        q.options.forEachIndexed { i, s -> m["option_${'a' + i}"] = s }
        if (reveal) { m["correct_option"] = q.answer; m["answer_explanation"] = q.explanation }
        return m
    }
    fun refs(ids: List<Long>) = ids.map(::exam).map { o("id" to it.id, "name" to it.name, "is_published" to !it.soon) }
    fun seriesRow(u: User, s: SeedPack): J {
        val tr = trial(u, "series", s.id); val owned = owns(u, s)
        return o("id" to s.id, "name" to s.name, "slug" to s.slug, "description" to s.description, "price_paise" to s.price_paise,
            "actual_price_paise" to s.actual_price_paise, "currency" to "INR", "exams_count" to s.exam_ids.size, "owned" to owned,
            "has_paid_unlock" to owned, "trial_duration_days" to s.trial_days, "trial_available" to (s.trial_days > 0 && tr == null && !owned && !s.free),
            "trial_active" to trialActive(u, "series", s.id), "trial_ends_at" to tr?.let { iso(it.ends) }, "exams" to refs(s.exam_ids),
            "subscription_unlocked_exams" to refs(s.exam_ids.filter { viaPaper(u, exam(it)) }), "series_type" to s.series_type,
            "domain_id" to seed.domain["id"]?.asLong, "domain_name" to seed.domain["name"]?.asString, "is_free" to s.free, "is_complete_paper" to s.complete)
    }
    fun paperItem(p: SeedPack, u: User? = null) = o("id" to p.id, "name" to p.name, "description" to p.description,
        "duration_days" to p.duration_days, "trial_duration_days" to p.trial_days, "price_paise" to p.price_paise,
        "actual_price_paise" to p.actual_price_paise, "currency" to "INR", "exam_count" to p.exam_ids.size) + (u?.let {
        o("is_subscribed" to (paperUntil(u, p) != null), "subscribed_until" to paperUntil(u, p)?.let(::iso),
            "trial_available" to (p.trial_days > 0 && trial(u, "paper", p.id) == null && paidUntil(u, p) == null)) } ?: o())

    /** Copies a seed object; day offsets become times (x_days_ago, x_days -> x_at) or dates (x_in_days -> x). */
    fun dated(src: JsonObject): J = src.entrySet().associate { (k, v) ->
        val m = Regex("(.*?)(_in_days|_days_ago|_days)").matchEntire(k)
        if (m == null) k to (if (v.isJsonPrimitive) v.asJsonPrimitive.let { if (it.isNumber) it.asNumber else if (it.isBoolean) it.asBoolean else it.asString } else v)
        else {
            val ms = t0 + ((if (m.groupValues[2] == "_days_ago") -v.asDouble else v.asDouble) * DAY).toLong()
            if (m.groupValues[2] == "_in_days") m.groupValues[1] to day(ms).toString() else m.groupValues[1] + "_at" to iso(ms)
        }
    }

    // ---- trials, orders, payments ----
    fun startTrial(u: User, kind: String, p: SeedPack): J {
        if (p.trial_days <= 0) fail(422, "${p.name} has no free trial.")
        if (trial(u, kind, p.id) != null) fail(422, "You have already used the free trial for ${p.name}.")
        if (mine(u, kind, p.id).isNotEmpty()) fail(422, "You already have access to ${p.name}.")
        val t = Trial(u.id, kind, p.id, now() + p.trial_days * DAY).also { trials += it }
        return o("data" to o("message" to "Your ${p.trial_days}-day free trial of ${p.name} has started.", "ends_at" to iso(t.ends)))
    }

    fun order(u: User, kind: String, id: Long): J {
        val amount = if (kind == "exam") exam(id).let {
            if (it.free || it.soon || hasPurchase(u, it) && attemptLeft(u, it)) fail(422, "${it.name} cannot be bought: it is free, coming soon or already yours.")
            it.price_paise
        } else pack(kind, id).let { if (kind == "series" && (it.free || owns(u, it))) fail(422, "You already have access to ${it.name}."); it.price_paise }
        val ord = Order("order_" + rand(14, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"), u.id, kind, id, amount)
        orders[ord.id] = ord
        return o("key" to StubBackend.RAZORPAY_KEY_ID, "order_id" to ord.id, "amount" to amount, "currency" to "INR",
            "${kind}_name" to name(kind, id), "student_name" to u.name, "student_email" to u.email,
            "student_contact" to u.phone, "duration_days" to (if (kind == "paper") paper(id).duration_days else null), "message" to "Order created.")
    }

    fun verify(u: User, kind: String, id: Long, b: JsonObject): J {
        val (oid, pid, sig) = listOf("order_id", "payment_id", "signature").map { b.str("razorpay_$it").trim() }
        if (oid.isEmpty() || pid.isEmpty() || sig.isEmpty()) fail(422, "Payment details are incomplete.")
        val ord = orders[oid] ?: fail(422, "Unknown payment order.")
        if (ord.user != u.id || ord.kind != kind || ord.target != id) fail(422, "This payment order belongs to another purchase.")
        if (!MessageDigest.isEqual(StubBackend.sign(oid, pid).toByteArray(), sig.lowercase().toByteArray()))
            fail(422, "Payment verification failed: the signature does not match.")
        if (!ord.paid) { ord.paid = true; grant(u, kind, id, ord.amount, "razorpay", pid) }
        return o("message" to "Payment verified. ${name(kind, id)} is now unlocked.")
    }

    fun dummy(u: User, kind: String, id: Long): J {
        if (!dummy) fail(403, "Demo purchases are turned off on this server.")
        grant(u, kind, id, 0, "dummy", "dummy_" + rand(12))
        return o("message" to "Demo unlock done: ${name(kind, id)} is now unlocked.")
    }

    fun grant(u: User, kind: String, id: Long, amount: Int, gateway: String, ref: String) {
        val from = if (kind == "paper") maxOf(now(), paidUntil(u, paper(id)) ?: 0) else 0
        payments += Payment(next(), u.id, kind, id, amount, gateway, now(), ref, if (kind == "paper") from + paper(id).duration_days * DAY else null)
    }

    fun paymentsOf(u: User): J {
        val l = payments.filter { it.user == u.id }.sortedByDescending { it.at }
        fun rows(kind: String, idKey: String) = l.filter { it.kind == kind }.map {
            o("id" to it.id, "type" to kind, idKey to it.target, "${kind}_name" to name(kind, it.target), "amount_paise" to it.amount,
                "currency" to "INR", "status" to "paid", "gateway" to it.gateway, "paid_at" to iso(it.at), "payment_ref" to it.ref,
                "starts_at" to iso(it.ends?.let { e -> e - paper(it.target).duration_days * DAY } ?: it.at), "ends_at" to it.ends?.let(::iso))
        }
        return o("data" to o("exam_payments" to rows("exam", "exam_id"), "paper_payments" to rows("paper", "subscription_paper_id"),
            "series_payments" to rows("series", "exam_series_id")))
    }

    // ---- exams ----
    fun detail(u: User, e: SeedExam): J {
        gate(u, e)
        val last = lastAttempt(u, e); val n = now()
        if (starts.none { it.user == u.id && it.exam == e.id && it.at > n - 300_000 } && (last?.at ?: 0) < n - 300_000) starts += Start(u.id, e.id, n)
        return o("data" to o("exam" to examMeta(e, u), "questions" to e.questions.map { question(e, it, last != null && e.solutions) },
            "result" to last?.let(::result)))
    }

    fun submit(u: User, e: SeedExam, b: JsonObject): J {
        gate(u, e)
        val raw = b["answers"]?.takeIf { it.isJsonObject }?.asJsonObject ?: fail(422, "The answers field is required.")
        val answers = raw.entrySet().associate { (k, v) ->
            val q = e.questions.find { it.id.toString() == k } ?: fail(422, "Question $k is not part of this exam.")
            val a = if (v.isJsonPrimitive) v.asString.trim().uppercase() else ""
            if (a.length != 1 || a[0] - 'A' !in q.options.indices) fail(422, "Answer '$a' for question $k is not a valid option.")
            q.id to a
        }
        val prev = lastAttempt(u, e)
        if (!attemptLeft(u, e)) fail(422, "You have already submitted this exam.")
        val began = starts.filter { it.user == u.id && it.exam == e.id && it.at > (prev?.at ?: 0) }.minOfOrNull { it.at }
        val a = Attempt(next(), u.id, e, answers, now(), began?.let { minOf((now() - it) / 1000, e.duration * 60L).toInt() })
        attempts += a
        return o("data" to o("result" to result(a)))
    }
}
