package com.talvano.app.data.exam

import com.talvano.app.network.model.ExamQuestion

/**
 * Computes reading-comprehension layout metadata from a served question list.
 * Questions sharing a non-empty [ExamQuestion.passage_group_key] belong to one passage.
 * Returns [qid] -> its group info, or an empty map when the paper has no passage groups.
 */
object PassageGroups {
    fun compute(questions: List<ExamQuestion>): Map<Long, PassageGroupInfo> {
        val keys = mutableListOf<String>()
        val counts = mutableMapOf<String, Int>()
        for (q in questions) {
            val key = q.groupKey() ?: continue
            // Set numbers follow first appearance, so keys X, Y, X give X set 1 and Y set 2.
            if (key !in keys) keys.add(key)
            counts[key] = (counts[key] ?: 0) + 1
        }
        if (keys.isEmpty()) return emptyMap()
        val next = mutableMapOf<String, Int>()
        val map = HashMap<Long, PassageGroupInfo>()
        for (q in questions) {
            val key = q.groupKey() ?: continue
            // Positions are 1-based in served order; total is the group's full count.
            val pos = (next[key] ?: 0) + 1
            next[key] = pos
            val set = keys.indexOf(key) + 1
            map[q.id] = PassageGroupInfo(set, pos, counts[key] ?: 0)
        }
        return map
    }

    /**
     * Keys count only when hasPassage is true; trimming puts " k" and "k" in one group.
     */
    private fun ExamQuestion.groupKey(): String? =
        passage_group_key?.trim()?.takeIf { hasPassage && it.isNotEmpty() }
}
