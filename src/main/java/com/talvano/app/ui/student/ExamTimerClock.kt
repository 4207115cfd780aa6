/*
 * Holds a countdown in Compose state that drops by one on each tick call.
 */
package com.talvano.app.ui.student

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ExamTimerClock {
    var seconds by mutableStateOf(0)
        private set

    fun set(value: Int) {
        // Negative inputs are stored as 0.
        seconds = value.coerceAtLeast(0)
    }

    fun clear() {
        seconds = 0
    }

    /** Returns true when the countdown just reached zero during this tick. */
    fun tick(): Boolean {
        val current = seconds
        if (current <= 0) return false
        // Going from 1 to 0 reports true just once, since later ticks at 0 return false.
        return if (current == 1) {
            seconds = 0
            true
        } else {
            seconds = current - 1
            false
        }
    }
}
