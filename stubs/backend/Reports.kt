// Stand-in for the app's REST backend (…/api/v1/): leaderboard, the student's performance report
// and the admin analytics, computed from the stand-in's own users, attempts and payments.
package com.talvano.stub.backend

import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

class Win(val from: Long?, val to: Long, val label: String) {
    fun has(t: Long) = (from == null || t >= from) && t <= to
    fun prev(): Win? = from?.let { f -> (if (label == "today") DAY else to - f).let { Win(f - it, f - 1, "previous") } }
}
class QS(val a: Attempt, val q: SeedQ, val subject: Long, val ans: String?) { val ok get() = ans == q.answer }
class Agg(val name: String, val l: List<QS>, val id: Long = 0, val subject: String = "") {
    val att = l.count { it.ans != null }; val ok = l.count { it.ok }; val wrong = att - ok; val acc = pct(ok, att)
    fun row() = o("subject_id" to id, "name" to name, "topic" to name, "subject" to subject, "attempted" to att, "correct" to ok, "wrong" to wrong, "accuracy_pct" to acc)
}

fun label(d: LocalDate): String = d.format(DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH))
fun dayWin(d: LocalDate) = Win(dayStart(d), dayStart(d.plusDays(1)) - 1, d.toString())
fun dur(s: Int) = if (s >= 60) "${s / 60}m ${s % 60}s" else "${s}s"
fun avgPct(l: List<Attempt>) = l.takeIf { it.isNotEmpty() }?.let { r2(it.map { a -> a.pct }.average()) }
fun metric(cur: Number, prev: Number?): J {
    val c = cur.toDouble(); val p = prev?.toDouble()
    return o("value" to r2(c), "previous" to p?.let(::r2), "change_pct" to p?.takeIf { it != 0.0 }?.let { r2((c - it) / it * 100) },
        "direction" to when { p == null || c == p -> "flat"; c > p -> "up"; else -> "down" })
}

fun Store.window(p: String?, def: String): Win {
    val s = (p ?: def).trim().lowercase(); val n = now()
    if (s in setOf("overall", "all", "all_time", "lifetime", "")) return Win(null, n, "overall")
    if (s == "today") return Win(dayStart(day(n)), n, "today")
    val days = Regex("(?:last_?)?(\\d+)_?([a-z]*)").matchEntire(s)?.let { m ->
        m.groupValues[1].toInt() * when (m.groupValues[2].firstOrNull()) { 'w' -> 7; 'm' -> 30; 'y' -> 365; else -> 1 }
    } ?: when (s) {
        "week", "weekly", "this_week" -> 7; "month", "monthly", "this_month" -> 30; "quarter" -> 90; "year", "yearly" -> 365
        else -> fail(422, "Unknown period '$s'.")
    }
    return Win(n - days * DAY, n, "last $days days")
}

fun Store.qs(l: List<Attempt>) = l.flatMap { a -> a.exam.questions.map { QS(a, it, subjectOf(a.exam, it), a.answers[it.id]) } }
fun Store.bySubject(l: List<QS>) = l.groupBy { it.subject }.map { (k, v) -> Agg(subjects[k].orEmpty(), v, k) }.filter { it.att > 0 }
fun Store.byTopic(l: List<QS>) = l.groupBy { it.q.topic }.map { (k, v) -> Agg(k, v, subject = subjects[v[0].subject].orEmpty()) }.filter { it.att > 0 }
fun Store.studentAttempts(w: Win) = attempts.filter { w.has(it.at) && users[it.user]?.isStudent == true }
fun Store.active(w: Win) = sessions.filter { it.end >= (w.from ?: 0) && it.start <= w.to && users[it.user]?.isStudent == true }.map { it.user }.toSet()
fun Store.sittings(w: Win) = studentAttempts(w).size +
    starts.count { s -> w.has(s.at) && attempts.none { it.user == s.user && it.exam.id == s.exam && it.at >= s.at } }
fun Store.days(w: Win): List<LocalDate> {
    val end = day(w.to)
    val first = day(w.from ?: sessions.minOfOrNull { it.start } ?: w.to).let { if (it < end.minusDays(89)) end.minusDays(89) else it }
    return generateSequence(first) { it.plusDays(1) }.takeWhile { !it.isAfter(end) }.toList()
}
fun Store.trend(w: Win, f: (Win) -> Number) = days(w).map { o("label" to label(it), "date" to it.toString(), "value" to f(dayWin(it))) }

// ---- leaderboard: students ranked by average percentage ----
class Row(val user: Long, val avg: Double, val n: Int)

fun Store.board(w: Win, examId: Long? = null, subjectId: Long? = null, before: Long = Long.MAX_VALUE): List<Row> {
    val l = studentAttempts(w).filter { it.at < before && (examId == null || it.exam.id == examId) }
    val vals = if (subjectId == null) l.map { it.user to it.pct } else l.mapNotNull { a ->
        a.exam.questions.filter { subjectOf(a.exam, it) == subjectId }.takeIf { it.isNotEmpty() }
            ?.let { q -> a.user to pct(q.count { a.answers[it.id] == it.answer }, q.size) }
    }
    return vals.groupBy({ it.first }, { it.second }).map { (u, v) -> Row(u, r2(v.average()), v.size) }
        .sortedWith(compareByDescending<Row> { it.avg }.thenByDescending { it.n }.thenBy { users[it.user]?.name })
}
fun Store.rankOf(u: User, before: Long = Long.MAX_VALUE) =
    board(Win(null, now(), ""), before = before).indexOfFirst { it.user == u.id }.takeIf { it >= 0 }?.plus(1)

fun Store.leaderboard(u: User, period: String, examId: Long?, subjectId: Long?): J {
    val w = window(period, "overall"); val rows = board(w, examId, subjectId)
    val i = rows.indexOfFirst { it.user == u.id }; val me = rows.getOrNull(i)
    val before = attempts.lastOrNull { it.user == u.id && w.has(it.at) }
        ?.let { board(w, examId, subjectId, it.at).indexOfFirst { r -> r.user == u.id } }?.takeIf { it >= 0 }
    val cohort = if (me == null) emptyList() else rows.filter { it.user != u.id && abs(it.n - me.n) <= 1 }
    val cAvg = cohort.takeIf { it.isNotEmpty() }?.let { r2(it.map { r -> r.avg }.average()) }
    val scope = listOfNotNull(w.label, examId?.let { exam(it).name }, subjectId?.let { subjects[it] }).joinToString(", ")
    return o("scope_description" to "Average percentage over submitted exams ($scope).", "current_student_id" to u.id,
        "period" to period, "exam_id" to examId, "subject_id" to subjectId, "your_rank" to me?.let { i + 1 }, "your_avg_pct" to me?.avg,
        "your_exams_taken" to (me?.n ?: 0), "percentile" to me?.let { pct(rows.size - i, rows.size) },
        "rank_delta" to if (me != null && before != null) before - i else null,
        "registered_students_total" to users.values.count { it.isStudent }, "registered_students_scope_label" to "All registered students",
        "participants_on_board" to rows.size, "has_demo_data" to false,
        "compare_similar" to o("available" to (cAvg != null), "cohort_size" to cohort.size, "cohort_avg_pct" to cAvg, "your_avg_pct" to me?.avg,
            "delta_vs_cohort" to cAvg?.let { r2(me!!.avg - it) },
            "message" to if (cAvg == null) "No similar students yet." else "Similar students average $cAvg%."),
        "rows" to rows.take(50).mapIndexed { k, r ->
            o("rank" to k + 1, "student_id" to r.user, "student_name" to users[r.user]?.name.orEmpty(), "avg_pct" to r.avg, "exams_taken" to r.n, "is_you" to (r.user == u.id))
        })
}

// ---- student performance report ----
fun Store.attemptRow(a: Attempt): J {
    val q = qs(listOf(a)); val allotted = a.exam.duration * 60; val s = a.seconds
    return o("id" to a.id, "exam_id" to a.exam.id, "exam_name" to a.exam.name, "submitted_at" to iso(a.at),
        "submitted_label" to Instant.ofEpochMilli(a.at).atZone(ZONE).format(DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", Locale.ENGLISH)),
        "correct" to a.correct, "wrong" to a.wrong, "skipped" to a.skipped, "total" to a.exam.questions.size,
        "accuracy_pct" to pct(a.correct, a.correct + a.wrong), "score" to r2(a.score), "max_score" to r2(a.exam.max), "percentage" to a.pct,
        "gross_marks" to r2(a.correct * a.exam.marks), "negative_marks" to r2(a.wrong * a.exam.negative), "net_marks" to r2(a.score),
        "duration_seconds" to s, "duration_label" to s?.let(::dur), "allotted_seconds" to allotted,
        "sec_per_question" to s?.let { r2(it.toDouble() / a.exam.questions.size) },
        "pace_label" to when { s == null -> "Not timed"; s < allotted / 4 -> "Rushed"; else -> "Steady" },
        "weak_topics" to byTopic(q).filter { it.wrong > 0 }.map { it.row() }, "weak_subjects" to bySubject(q).filter { it.wrong > 0 }.map { it.row() },
        "subjects" to bySubject(q).map { it.row() }, "review_path" to "exams/${a.exam.id}/review")
}

fun Store.report(u: User, period: String): J {
    val w = window(period, "overall")
    val mine = attempts.filter { it.user == u.id && w.has(it.at) }.sortedBy { it.at }
    val q = qs(mine); val all = Agg("", q); val skip = pct(q.size - all.att, q.size)
    val max = mine.sumOf { it.exam.max }; val gross = mine.sumOf { it.correct * it.exam.marks }; val neg = mine.sumOf { it.wrong * it.exam.negative }
    val marks = pct(gross - neg, max).coerceIn(0.0, 100.0)
    val weak = bySubject(q).sortedBy { it.acc }
    val timed = mine.filter { it.seconds != null }; val secs = timed.sumOf { it.seconds!! }; val allotted = timed.sumOf { it.exam.duration * 60 }
    val open = exams.filter { access(u, it) }; val done = mine.map { it.exam.id }.distinct().size
    val coverage = pct(done, open.size.coerceAtLeast(1))
    val ind = listOf(
        listOf("accuracy", "Accuracy", all.acc, "${all.ok} of ${all.att} answered questions correct."),
        listOf("marks", "Net marks", marks, "Net ${r2(gross - neg)} of ${r2(max)} marks after negative marking."),
        listOf("coverage", "Syllabus coverage", coverage, "$done of ${open.size} unlocked exams attempted."),
        listOf("attempt_rate", "Attempt rate", 100 - skip, "$skip% of questions skipped."))
    val score = if (mine.isEmpty()) 0.0 else r2(all.acc * .4 + marks * .3 + coverage * .2 + (100 - skip) * .1)
    fun status(s: Double) = when { s >= 75 -> "strong"; s >= 50 -> "average"; else -> "weak" }
    fun recent(from: Int, to: Int) = attempts.filter { it.user == u.id && it.at > now() - from * DAY && it.at <= now() - to * DAY }
    val cur = recent(14, 0); val prev = recent(28, 14); val cAvg = avgPct(cur); val pAvg = avgPct(prev)
    val recs = listOfNotNull(
        "Start with a free practice set to get your first report.".takeIf { mine.isEmpty() },
        weak.firstOrNull { it.acc < 60 }?.let { "Revise ${it.name}: accuracy ${it.acc}%." },
        "You skipped $skip% of questions; attempt those you can narrow to two options.".takeIf { skip > 20 },
        "Negative marking cost you ${r2(neg)} marks; avoid blind guesses.".takeIf { neg > 0 },
        "Attempt the remaining unlocked exams to cover the syllabus.".takeIf { done < open.size })
    val rankNow = rankOf(u); val rankPrev = mine.lastOrNull()?.let { rankOf(u, it.at) }
    fun area(g: Agg) = o("name" to g.name, "accuracy_pct" to g.acc, "attempted" to g.att)
    return o("period" to period, "overall_preparation_score" to score,
        "overall_status" to when { mine.isEmpty() -> "Not started"; score >= 75 -> "Exam ready"; score >= 50 -> "On track"; else -> "Needs work" },
        "overall_explanation" to "Weighted from accuracy, net marks, coverage and attempt rate over ${mine.size} exam(s) (${w.label}).",
        "indicators" to ind.map { o("key" to it[0], "label" to it[1], "score" to it[2], "status" to status(it[2] as Double), "explanation" to it[3], "detail" to it[3]) },
        "subjects" to weak.map { it.row() }, "strongest_areas" to weak.reversed().take(3).map(::area), "weakest_areas" to weak.take(3).map(::area),
        "improvement_areas" to weak.filter { it.acc < 60 }.map(::area),
        "score_trend" to mine.map { o("label" to label(day(it.at)), "percentage" to it.pct, "exam_id" to it.exam.id) },
        "previous_comparison" to o("window_days" to 14, "current_avg_pct" to cAvg, "previous_avg_pct" to pAvg,
            "delta_pct" to if (cAvg != null && pAvg != null) r2(cAvg - pAvg) else null, "current_attempts" to cur.size, "previous_attempts" to prev.size,
            "summary" to when { cAvg == null -> "No exams in the last 14 days."; pAvg == null -> "Last 14 days: average $cAvg%."
                else -> "Average moved from $pAvg% to $cAvg%." }),
        "recommendations" to recs,
        "mcq_summary" to o("exams_attempted" to mine.size, "questions_total" to q.size, "attempted" to all.att, "correct" to all.ok, "wrong" to all.wrong,
            "skipped" to q.size - all.att, "accuracy_pct" to all.acc, "skip_rate_pct" to skip),
        "marks_summary" to o("max_marks" to r2(max), "gross_marks" to r2(gross), "negative_marks" to r2(neg), "net_marks" to r2(gross - neg),
            "marks_pct" to pct(gross - neg, max), "negative_marking_used" to (neg > 0)),
        "time_summary" to o("total_label" to dur(secs), "avg_exam_label" to timed.size.takeIf { it > 0 }?.let { dur(secs / it) },
            "used_vs_allotted_pct" to if (allotted > 0) pct(secs, allotted) else null, "timed_exams" to timed.size),
        "exam_attempts" to mine.reversed().map { attemptRow(it) },
        "rank" to o("previous" to rankPrev, "current" to rankNow, "rank_change" to if (rankNow != null && rankPrev != null) rankPrev - rankNow else null,
            "improvement_pct" to if (cAvg != null && pAvg != null && pAvg != 0.0) r2((cAvg - pAvg) / pAvg * 100) else null))
}

// ---- admin analytics ----
fun Store.accuracyOf(w: Win?) = w?.let { Agg("", qs(studentAttempts(it))).acc }

fun Store.topStudents(w: Win): List<J> {
    val published = exams.count { !it.coming_soon && it.questions.isNotEmpty() }
    return studentAttempts(w).groupBy { it.user }.map { (uid, l) ->
        val acc = Agg("", qs(l)).acc
        val ready = r2(.5 * avgPct(l)!!.coerceIn(0.0, 100.0) + .3 * acc + .2 * pct(l.map { it.exam.id }.distinct().size, published))
        ready to o("student_id" to uid, "name" to users[uid]?.name.orEmpty(), "accuracy_pct" to acc, "readiness_score" to ready, "tests_attempted" to l.size)
    }.sortedByDescending { it.first }.mapIndexed { i, (_, m) -> m + ("rank" to i + 1) }
}

fun Store.risk(w: Win): List<J> = users.values.filter { it.isStudent && it.createdAt <= w.to }.map { u ->
    val avg = avgPct(studentAttempts(w).filter { it.user == u.id })
    val last = (sessions.filter { it.user == u.id }.map { it.end } + attempts.filter { it.user == u.id }.map { it.at }).maxOrNull() ?: u.createdAt
    val idle = (now() - last) / DAY.toDouble()
    var score = minOf(50.0, idle * 3); val why = mutableListOf<String>(); val rec = mutableListOf<String>()
    fun add(s: Double, r: String, todo: String) { score += s; why += r; rec += todo }
    if (idle >= 7) add(0.0, "No activity for ${idle.toInt()} days", "Send a reminder about this week's new mock test")
    when {
        avg == null -> add(30.0, "No tests submitted in this period", "Suggest a free practice set to restart")
        avg < 40 -> add(30.0, "Average score $avg%", "Recommend revising weak subjects with the solutions")
        avg < 60 -> add(15.0, "Average score $avg%", "Encourage one timed mock test per week")
    }
    if (payments.none { it.user == u.id } && trials.none { it.user == u.id }) add(10.0, "Nothing unlocked yet", "Offer a free trial of a subscription paper")
    score = r2(minOf(100.0, score))
    score to o("student_id" to u.id, "name" to u.name, "risk_level" to if (score >= 60) "high" else "medium",
        "risk_score" to score, "reason" to why.joinToString("; "), "recommendations" to rec)
}.filter { it.first >= 35 }.sortedByDescending { it.first }.map { it.second }

fun Store.insights(w: Win): List<String> {
    val l = studentAttempts(w); val pays = payments.filter { w.has(it.at) && it.gateway != "dummy" }
    return listOfNotNull("${users.values.count { it.isStudent && w.has(it.createdAt) }} new student(s) registered (${w.label}).",
        "No tests were submitted (${w.label}).".takeIf { l.isEmpty() },
        l.groupBy { it.exam }.maxByOrNull { it.value.size }?.let { "Most attempted test: ${it.key.name} (${it.value.size} attempts)." },
        bySubject(qs(l)).minByOrNull { it.acc }?.let { "Weakest subject: ${it.name} at ${it.acc}% accuracy." },
        "Revenue: Rs ${price(pays.sumOf { it.amount })} from ${pays.size} payment(s).",
        risk(w).count { it["risk_level"] == "high" }.takeIf { it > 0 }?.let { "$it student(s) at high dropout risk." })
}

fun Store.adminOverview(period: String): J {
    val w = window(period, "30d"); val pw = w.prev(); val today = window("today", ""); val yest = today.prev()!!
    fun students(t: Long) = users.values.count { it.isStudent && it.createdAt <= t }
    fun completion(x: Win?) = x?.let { pct(studentAttempts(it).size, sittings(it)) }
    fun perQ(x: Win?) = x?.let { studentAttempts(it).filter { a -> a.seconds != null }.let { l ->
        pct(l.sumOf { a -> a.seconds!! }, l.sumOf { a -> a.exam.questions.size }) / 100 } }
    val top = topStudents(w); val risk = risk(w)
    return o("kpis" to o("total_students" to metric(students(w.to), w.from?.let(::students)),
        "active_students_today" to metric(active(today).size, active(yest).size),
        "tests_attempted_today" to metric(studentAttempts(today).size, studentAttempts(yest).size),
        "avg_accuracy" to metric(accuracyOf(w)!!, accuracyOf(pw)), "avg_completion_rate" to metric(completion(w)!!, completion(pw)),
        "avg_time_per_question_sec" to metric(perQ(w)!!, perQ(pw)),
        "top_performing_count" to top.count { (it["accuracy_pct"] as Double) >= 60 }, "dropout_risk_count" to risk.size),
        "top_students" to top.take(5), "dropout_risk_students" to risk.take(5), "insights" to insights(w), "generated_at" to iso(now()))
}

fun Store.adminLive(): J {
    val n = now(); val today = window("today", "")
    return o("active_online" to tokens.values.count { s -> s.end > n - 15 * 60_000 && users[s.user]?.let { it.isStudent && tokens[it.token] === s } == true },
        "submissions_last_hour" to studentAttempts(Win(n - 3_600_000, n, "")).size, "tests_attempted_today" to studentAttempts(today).size,
        "active_students_today" to active(today).size, "generated_at" to iso(n))
}

fun Store.adminPayments(period: String): J {
    val w = window(period, "30d")
    fun pays(x: Win) = payments.filter { x.has(it.at) && it.gateway != "dummy" }
    fun sum(l: List<Payment>) = o("tx_count" to l.size, "amount_paise" to l.sumOf { it.amount }, "amount_rupees" to l.sumOf { it.amount } / 100.0)
    val cur = pays(w); val prev = w.prev()?.let(::pays); val paise = cur.sumOf { it.amount }; val before = prev?.sumOf { it.amount }
    return o("summary" to o("count" to metric(cur.size, prev?.size), "amount_paise" to metric(paise, before),
        "amount_rupees" to metric(paise / 100.0, before?.div(100.0))),
        "daily" to days(w).map { o("label" to label(it), "date" to it.toString()) + sum(pays(dayWin(it))) },
        "by_exam" to cur.groupBy { it.kind to it.target }.map { (k, l) -> o("exam_id" to k.second, "name" to name(k.first, k.second), "kind" to k.first) + sum(l) }
            .sortedByDescending { it["amount_paise"] as Int }, "generated_at" to iso(now()))
}

fun Store.adminRegistrations(period: String): J {
    val w = window(period, "30d")
    fun joined(x: Win) = users.values.count { it.isStudent && x.has(it.createdAt) }
    return o("summary" to o("new_users" to metric(joined(w), w.prev()?.let(::joined))), "daily" to trend(w, ::joined), "generated_at" to iso(now()))
}

fun Store.adminActivity(period: String): J {
    val w = window(period, "30d"); val n = now()
    val ss = sessions.filter { w.has(it.start) && users[it.user]?.isStudent == true }
    return o("dau" to active(window("today", "")).size, "wau" to active(Win(n - 7 * DAY, n, "")).size, "mau" to active(Win(n - 30 * DAY, n, "")).size,
        "daily_active_trend" to trend(w) { active(it).size }, "login_trend" to trend(w) { d -> ss.count { d.has(it.start) } },
        "avg_session_seconds" to ss.takeIf { it.isNotEmpty() }?.let { r2(it.map { s -> (s.end - s.start) / 1000.0 }.average()) })
}

fun Store.adminTests(period: String): J {
    val w = window(period, "30d"); val l = studentAttempts(w); val sit = sittings(w)
    return o("tests_created" to exams.count { w.has(ago(it.days_ago)) }, "tests_attempted" to sit, "tests_completed" to l.size,
        "completion_rate_pct" to pct(l.size, sit), "avg_score_pct" to avgPct(l),
        "avg_duration_sec" to l.mapNotNull { it.seconds }.takeIf { it.isNotEmpty() }?.average()?.let(::r2),
        "trend" to trend(w) { d -> l.count { d.has(it.at) } })
}

fun Store.adminAccuracy(period: String): J {
    val w = window(period, "30d"); val q = qs(studentAttempts(w)); val all = Agg("", q)
    return o("overall_accuracy_pct" to all.acc, "attempted" to all.att, "correct" to all.ok,
        "subjects" to bySubject(q).map { it.row() }, "topics" to byTopic(q).map { it.row() },
        "trend" to trend(w) { d -> Agg("", q.filter { d.has(it.a.at) }).acc })
}
