/*
 * Launches MainActivity with a prepared backend and checks three things on the first screen: the
 * tagline text, the splash theme in the manifest, and the brand colour as colorPrimary at runtime.
 * It also checks that the app registers its push notification channel.
 */
package com.talvano.app

import android.app.NotificationManager
import android.content.Context
import android.util.TypedValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import com.talvano.app.ui.common.BrandCopy
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Field initialisers run in order, so prepare runs before the rule below launches the
     * activity.
     */
    private val backend = TestBackend.prepare()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launchAppliesThemeAfterSplashAndShowsFirstScreen() {
        compose.onNodeWithText(BrandCopy.TAGLINE).assertExists()
        val activity = compose.activity
        // The manifest still names the splash theme while the live theme resolves colorPrimary to
        // the brand colour, which shows the theme was switched after launch.
        val manifestTheme = activity.packageManager.getActivityInfo(activity.componentName, 0).theme
        assertEquals(R.style.Theme_CrackTET_Splash, manifestTheme)
        val primary = TypedValue()
        activity.theme.resolveAttribute(android.R.attr.colorPrimary, primary, true)
        assertEquals(ContextCompat.getColor(activity, R.color.cracktet_brand), primary.data)
    }

    @Test
    fun appCreatesHighImportancePushChannel() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // If the channel is missing, the next line fails with a null pointer error rather than an
        // assertion failure.
        val channel = app.getSystemService(NotificationManager::class.java)!!
            .getNotificationChannel(MahatetApp.CHANNEL_PUSH)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
    }
}
