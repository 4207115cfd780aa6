/*
 * Defines five text scales from Small to XXL, each giving sp sizes, line heights and content
 * padding; next and prev step one scale and stop at the ends.
 */
package com.talvano.app.ui.student.exam.cbt

/** Text scale for question and option content. */
enum class ExamCbtTextSize(
    val questionSp: Float,
    val optionSp: Float,
    val questionLineSp: Float,
    val optionLineSp: Float,
    val contentPad: Float,
) {
    Small(16f, 15f, 24f, 22f, 4f),
    Normal(18f, 16.5f, 27f, 25f, 6f),
    Large(20f, 18f, 30f, 28f, 8f),
    XL(22f, 20f, 32f, 30f, 10f),
    XXL(24f, 22f, 36f, 34f, 12f),
    ;

    /**
     * Coercing the index keeps XXL.next() as XXL and Small.prev() as Small instead of wrapping or
     * throwing.
     */
    fun next(): ExamCbtTextSize = entries[(ordinal + 1).coerceAtMost(entries.lastIndex)]
    fun prev(): ExamCbtTextSize = entries[(ordinal - 1).coerceAtLeast(0)]
}
