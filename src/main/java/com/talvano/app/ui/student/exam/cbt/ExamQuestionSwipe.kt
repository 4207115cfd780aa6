/*
 * Adds a horizontal swipe that moves between exam questions. Each gesture waits for a touch, sums
 * the first pointer's movement, and locks the direction once either axis passes the touch slop. A
 * vertical lock stops tracking so vertical scrolling is left alone, while a horizontal lock
 * consumes later moves. On release, a swipe of at least 96 px calls onNext when leftward or
 * onPrevious when rightward, if allowed.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.abs

fun Modifier.examQuestionSwipe(
    enabled: Boolean,
    canPrevious: Boolean,
    canNext: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
): Modifier {
    if (!enabled) return this
    // Keying on canPrevious and canNext restarts the handler when they change, so the final checks
    // see current values.
    return pointerInput(canPrevious, canNext) {
        val touchSlop = viewConfiguration.touchSlop
        val triggerPx = 96f
        awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false)
            var totalDx = 0f
            var totalDy = 0f
            var directionLocked = false
            var horizontal = false
            while (true) {
                val event = awaitPointerEvent()
                val change = event.changes.firstOrNull() ?: break
                if (!change.pressed) break
                val dx = change.positionChange().x
                val dy = change.positionChange().y
                totalDx += dx
                totalDy += dy
                if (!directionLocked) {
                    // Decide the gesture direction once it passes the touch slop
                    if (abs(totalDx) > touchSlop || abs(totalDy) > touchSlop) {
                        directionLocked = true
                        horizontal = abs(totalDx) > abs(totalDy)
                        if (!horizontal) break
                    }
                } else if (horizontal) {
                    change.consume()
                }
            }
            // For example, a release at totalDx -120 calls onNext, while -80 does nothing.
            if (horizontal && abs(totalDx) >= triggerPx) {
                when {
                    totalDx < 0f && canNext -> onNext()
                    totalDx > 0f && canPrevious -> onPrevious()
                }
            }
        }
    }
}
