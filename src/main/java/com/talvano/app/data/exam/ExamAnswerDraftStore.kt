/*
 * Keeps one in-progress exam draft per exam as a JSON string in encrypted SharedPreferences, under
 * the key "draft_" plus the exam id. The preferences open lazily on first use, and opening first
 * moves any drafts from an older plain file into the encrypted one. save writes a snapshot with
 * normalized options. load parses it back and drops it when it no longer fits the current paper or
 * cannot be parsed. clear, clearAll, hasDraft and draftExamIds all work over the same key prefix.
 */
package com.talvano.app.data.exam

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.talvano.app.BuildConfig

import org.json.JSONArray
import org.json.JSONObject

private const val LOG_TAG = "CrackTETExam"

private const val PREF_NAME_SECURE = "exam_answer_drafts_secure"

private const val PREF_NAME_PLAIN = "exam_answer_drafts"

class ExamAnswerDraftStore(
    context: Context,
) {
    data class ExamDraft(
        val examId: Long,
        val answers: Map<Long, String>,
        val currentQuestion: Int,
        val remainingSeconds: Int?,
        val questionIds: List<Long>,
    )

    private val appContext = context.applicationContext

    /**
     * Key creation and migration run on the first method call, not in the constructor, and only
     * once per store instance.
     */
    private val prefs: SharedPreferences by lazy {
        openSecurePrefs()
    }

    fun save(
        examId: Long,
        answers: Map<Long, String>,
        currentQuestion: Int,
        remainingSeconds: Int?,
        questionIds: List<Long>,
    ) {
        // For an empty paper nothing is written, and any earlier draft for that exam stays.
        if (questionIds.isEmpty()) return
        val answersJson = JSONObject()
        answers.forEach { (questionId, option) ->
            val normalized = ExamSessionLogic.normalizeOption(option) ?: return@forEach
            answersJson.put(questionId.toString(), normalized)
        }
        val root = JSONObject()
            .put("examId", examId)
            .put("currentQuestion", currentQuestion)
            .put("questionIds", JSONArray(questionIds))
            .put("answers", answersJson)
            .put("savedAt", System.currentTimeMillis())
        // When remainingSeconds is null the field is omitted, and load reads it back as null.
        remainingSeconds?.let { root.put("remainingSeconds", it) }
        // This overwrites any earlier draft for the same exam; apply commits in the background.
        prefs.edit().putString(draftKey(examId), root.toString()).apply()
        if (BuildConfig.DEBUG) {
            Log.d(LOG_TAG, "draftSaved examId=$examId answers=${answersJson.length()} qIndex=$currentQuestion")
        }
    }

    fun load(examId: Long, paperQuestionIds: List<Long>): ExamDraft? {
        val raw = prefs.getString(draftKey(examId), null) ?: return null
        return runCatching {
            val root = JSONObject(raw)
            // runCatching is inline, so this return leaves load directly and the stored draft is
            // not cleared. A missing examId reads as 0.
            if (root.optLong("examId") != examId) return null
            val storedIds = root.getJSONArray("questionIds").let { arr ->
                List(arr.length()) { i -> arr.getLong(i) }
            }
            // A draft whose question ids no longer fit the paper is deleted, so it is not checked
            // again on the next load.
            if (!ExamSessionLogic.draftMatchesPaper(storedIds, paperQuestionIds)) {
                Log.w(LOG_TAG, "draftMismatch examId=$examId — clearing stale draft")
                clear(examId)
                return null
            }
            val answersJson = root.getJSONObject("answers")
            val answers = buildMap<Long, String> {
                val keys = answersJson.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Non-numeric keys are skipped, and values that fail normalization are
                    // dropped.
                    val questionId = key.toLongOrNull() ?: continue
                    answersJson.getString(key)
                        .let(ExamSessionLogic::normalizeOption)
                        ?.let { put(questionId, it) }
                }
            }
            ExamDraft(
                examId = examId,
                answers = answers,
                currentQuestion = root.optInt("currentQuestion", 0),
                remainingSeconds = root.optInt("remainingSeconds", -1).takeIf { it >= 0 },
                questionIds = storedIds,
            )
        }.getOrElse { error ->
            Log.w(LOG_TAG, "draftLoadFailed examId=$examId", error)
            clear(examId)
            null
        }
    }

    fun clear(examId: Long) {
        prefs.edit().remove(draftKey(examId)).apply()
        if (BuildConfig.DEBUG) {
            Log.d(LOG_TAG, "draftCleared examId=$examId")
        }
    }

    fun clearAll() {
        // Only keys with the draft prefix are removed.
        val keys = prefs.all.keys.filter { it.startsWith("draft_") }
        if (keys.isEmpty()) return
        val editor = prefs.edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
        if (BuildConfig.DEBUG) {
            Log.d(LOG_TAG, "draftClearedAll count=${keys.size}")
        }
    }

    fun hasDraft(examId: Long): Boolean = prefs.contains(draftKey(examId))

    /**
     * For example, "draft_42" gives 42, and a key with a non-numeric suffix is ignored.
     */
    fun draftExamIds(): Set<Long> = prefs.all.keys
        .filter { it.startsWith("draft_") }
        .mapNotNull { key -> key.removePrefix("draft_").toLongOrNull() }
        .toSet()

    /**
     * clearAll, draftExamIds and the migration hard-code the same "draft_" prefix, so any change
     * here must be made there too.
     */
    private fun draftKey(examId: Long): String = "draft_$examId"

    private fun openSecurePrefs(): SharedPreferences {
        val masterKey = MasterKey.Builder(appContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        // SIV encrypts the key names deterministically, so lookups by key still work. GCM encrypts
        // the values.
        val secure = EncryptedSharedPreferences.create(
            appContext,
            PREF_NAME_SECURE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
        migrateFromPlainPrefs(secure)
        return secure
    }

    // Copies drafts from the unencrypted prefs into the secure store, then wipes the plain file.
    private fun migrateFromPlainPrefs(secure: SharedPreferences) {
        val plain = appContext.getSharedPreferences(PREF_NAME_PLAIN, Context.MODE_PRIVATE)
        val plainEntries = plain.all
        if (plainEntries.isEmpty()) return
        val editor = secure.edit()
        var migrated = 0
        plainEntries.forEach { (key, value) ->
            if (!key.startsWith("draft_")) return@forEach
            // A draft already in the secure store wins over its plain copy. Non-string values are
            // not copied.
            if (value is String && !secure.contains(key)) {
                editor.putString(key, value)
                migrated++
            }
        }
        editor.apply()
        // The whole plain file is emptied even when nothing was copied, so non-draft and
        // non-string entries are lost too.
        plain.edit().clear().apply()
        if (BuildConfig.DEBUG && migrated > 0) {
            Log.d(LOG_TAG, "draftMigratedToEncrypted count=$migrated")
        }
    }
}
