/*
 * Holds three icon-drawing composable lambdas as vals of a singleton object, so callers get the
 * same lambda instance every time instead of building new ones.
 */
package com.talvano.app.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object InAppWebPageScreenLambdas {
  /**
   * Each content description here is the label accessibility services read aloud for the icon.
   */
  val reloadIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Filled.Refresh, contentDescription = "Reload")
  }

  val backIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back")
  }

  val openInBrowserIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Filled.OpenInBrowser, contentDescription = "Open in browser")
  }
}
