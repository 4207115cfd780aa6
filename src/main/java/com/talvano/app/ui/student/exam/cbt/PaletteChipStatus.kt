/*
 * Lists the six states a question chip in the palette can show.
 */
package com.talvano.app.ui.student.exam.cbt

enum class PaletteChipStatus { NotVisited, Visited, Answered, Marked, Skipped, Current }
