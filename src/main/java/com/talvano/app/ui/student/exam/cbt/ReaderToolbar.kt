/*
 * Draws a compact row of exam reader controls: buttons to make text smaller or larger, a reader
 * mode toggle, and an overflow menu to bookmark or report the question. The toolbar holds no exam
 * state of its own. The caller passes in the current text size, reader mode and bookmark flags,
 * and gets each tap back through a callback, so the caller must update those flags for the icons
 * to change. The only local state is whether the menu is open. Every button goes through one
 * private helper, so all of them share the same size and tint handling.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.TextDecrease
import androidx.compose.material.icons.filled.TextIncrease
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talvano.app.ui.common.uiTitleWords

@Composable
fun ReaderToolbar(
    textSize: ExamCbtTextSize,
    readerMode: Boolean,
    bookmarked: Boolean,
    onFontMinus: () -> Unit,
    onFontPlus: () -> Unit,
    onToggleReader: () -> Unit,
    onToggleBookmark: () -> Unit,
    onReport: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This is plain remember, not rememberSaveable, so an open menu closes again if the toolbar
    // leaves composition or the activity is recreated.
    var menuOpen by remember { mutableStateOf(false) }
    // Text size, reader mode and an overflow menu, aligned to the end of the row.
    Row(modifier = modifier, horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
        // The button is disabled only when the size equals Small. Any stepping or clamping between
        // sizes is left to onFontMinus.
        CompactIconButton(onClick = onFontMinus, tint = ExamCbtColors.muted,
            enabled = textSize != ExamCbtTextSize.Small) {
            Icon(Icons.Filled.TextDecrease, contentDescription = "Decrease text size")
        }
        // Likewise, the button is disabled only at XXL. For every other size, onFontPlus decides
        // the next value.
        CompactIconButton(onClick = onFontPlus, tint = ExamCbtColors.muted,
            enabled = textSize != ExamCbtTextSize.XXL) {
            Icon(Icons.Filled.TextIncrease, contentDescription = "Increase text size")
        }
        // This button is never disabled. Its only feedback is the tint: primary while readerMode
        // is true, muted otherwise.
        CompactIconButton(onClick = onToggleReader,
            tint = if (readerMode) ExamCbtColors.primary else ExamCbtColors.muted) {
            Icon(Icons.Filled.MenuBook, contentDescription = "Reader mode")
        }
        // Wrapping the button and the menu in one Box anchors the DropdownMenu to the overflow
        // button, so the menu opens beside it.
        Box(contentAlignment = Alignment.TopStart) {
            CompactIconButton(onClick = { menuOpen = true }, tint = ExamCbtColors.muted) {
                Icon(Icons.Filled.MoreVert, contentDescription = "More actions")
            }
            // Tapping outside or pressing back only closes the menu. It fires no callback.
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // The label, icon and tint all follow bookmarked. When true, the item reads
                // "Remove bookmark" with a filled icon tinted warning; when false, it reads
                // "Bookmark" with an outlined icon tinted muted.
                DropdownMenuItem(
                    text = { Text(uiTitleWords(if (bookmarked) "Remove bookmark" else "Bookmark"), fontSize = 14.sp) },
                    onClick = { menuOpen = false; onToggleBookmark() },
                    leadingIcon = {
                        Icon(
                            if (bookmarked) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
                            contentDescription = null,
                            tint = if (bookmarked) ExamCbtColors.warning else ExamCbtColors.muted
                        )
                    }
                )
                // As with the bookmark item, the menu is closed first and the callback runs
                // second.
                DropdownMenuItem(
                    text = { Text(uiTitleWords("Report issue"), fontSize = 14.sp) },
                    onClick = { menuOpen = false; onReport() },
                    leadingIcon = { Icon(Icons.Outlined.Flag, contentDescription = null, tint = ExamCbtColors.muted) }
                )
            }
        }
    }
}

/**
 * Enabled defaults to true, so only the two text size buttons ever pass a value for it.
 */
@Composable
private fun CompactIconButton(
    onClick: () -> Unit,
    tint: Color,
    enabled: Boolean = true,
    content: @Composable () -> Unit
) {
    // A 36dp icon button; the tint is applied as the content color.
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(36.dp),
        enabled = enabled,
        colors = IconButtonDefaults.iconButtonColors(contentColor = tint)
    ) { content() }
}
