/*
 * Holds six stored composable lambdas for toolbar and menu slots: four 18dp icons whose spoken
 * descriptions pass through uiTitleWords, a 14sp text label, and a flag icon tinted with
 * ExamCbtColors.muted. As top-level vals, each lambda is built once and the same instance is
 * shared by every caller and recomposition.
 */
package com.talvano.app.ui.student.exam.cbt

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talvano.app.ui.common.uiTitleWords

/**
 * All four toolbar icons use the same fixed 18dp size so they line up evenly.
 */
internal val decreaseFontIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Remove, contentDescription = uiTitleWords("Decrease font"), modifier = Modifier.size(18.dp))
}

internal val increaseFontIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Add, contentDescription = uiTitleWords("Increase font"), modifier = Modifier.size(18.dp))
}

internal val readerModeIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.MenuBook, contentDescription = uiTitleWords("Reader mode"), modifier = Modifier.size(18.dp))
}

internal val moreActionsIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.MoreVert, contentDescription = uiTitleWords("More"), modifier = Modifier.size(18.dp))
}

internal val reportQuestionLabel: @Composable () -> Unit = {
    Text(uiTitleWords("Report question"), fontSize = 14.sp)
}

/**
 * A null content description makes screen readers skip this icon, and with no size modifier it
 * takes Icon's default size.
 */
internal val reportFlagIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Flag, contentDescription = null, tint = ExamCbtColors.muted)
}
