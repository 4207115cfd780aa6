/*
 * Starts MainActivity under Robolectric with native graphics on a fixed 400x800 dp xhdpi screen.
 * It runs the main looper for a while, draws the window into a bitmap and saves it as a PNG.
 */
package com.talvano.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (`mvn -B test -Pstart`): MainActivity under Robolectric, its host here, against the
 * stand-in backend (or the one `-Dapp.apiBaseUrl` names); saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        // With no base URL property set, it prepares TestBackend without marking onboarding done.
        // Otherwise it only installs the keystore replacement, so the session store is not reset.
        if (System.getProperty("app.apiBaseUrl").isNullOrBlank()) TestBackend.prepare(onboarded = false) else com.talvano.stub.keystore.AndroidKeyStoreStub.install()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Twenty steps of 100 ms advance the main looper by two seconds in all, giving the first
        // screen time to load and settle before the capture.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
        val view = activity.window.decorView
        // Sized from the decor view after setup has laid it out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/start-screen.png")
        // PNG is lossless, so the quality value of 100 is ignored.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MainActivity started; first screen saved to ${out.absolutePath}")
    }
}
