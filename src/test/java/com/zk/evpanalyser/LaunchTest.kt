/*
 * Robolectric tests, drawn natively at a 360 by 640 dp size, of the splash timing and the main
 * screen's tabs. The first moves the main looper's clock to bracket the splash's switch to
 * MainActivity. It then starts MainActivity with that same intent, selects each bottom-navigation
 * item, checks the nav host's primary fragment and saves a PNG of the window for each tab. The
 * second pauses the splash and checks that the switch waits for resume.
 */
package com.zk.evpanalyser

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zk.evpanalyser.analyser.AnalyserFragment
import com.zk.evpanalyser.files.FilesFragment
import com.zk.evpanalyser.recorder.RecorderFragment
import com.zk.evpanalyser.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The launch and the main screen's tabs, as a user starts the app; also the README's start command, saving each screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class LaunchTest {
    @Test
    fun splashOpensMainActivityAfterThreeSecondsThenEachTabShowsItsScreen() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        assertEquals("EVP Analyser", (splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
        // At 2.8 s nothing may have started; a further 0.4 s, reaching 3.2 s, must start
        // MainActivity, which places the switch between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(splash.isFinishing)

        // Builds MainActivity from the exact intent the splash sent, so whatever it carries
        // reaches the main screen.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val tabs = mapOf(
            R.id.recorderFragment to RecorderFragment::class.java, R.id.filesFragment to FilesFragment::class.java,
            R.id.analyserFragment to AnalyserFragment::class.java, R.id.settingsFragment to SettingsFragment::class.java
        )
        for ((id, fragment) in tabs) {
            main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = id
            // Running the queued work lets the navigation's fragment transaction commit before the
            // shown fragment is checked.
            shadowOf(Looper.getMainLooper()).idle()
            // Inside the nav host, the child fragment manager marks the current destination as its
            // primary navigation fragment.
            val shown = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
                .childFragmentManager.primaryNavigationFragment!!
            assertEquals(fragment, shown.javaClass)
            val root = main.window.decorView
            // The bitmap matches the decor view's laid-out size, so each screenshot covers the
            // whole window.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // mkdirs does nothing when the folder exists; each tab's image is named after its
            // fragment class and overwritten on every run.
            File("target/screens").mkdirs()
            File("target/screens/${fragment.simpleName}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    @Test
    fun pausingTheSplashHoldsTheSwitchUntilItResumes() {
        // The splash is paused straight after setup, before any looper time passes.
        val controller = Robolectric.buildActivity(Splash::class.java).setup().pause()
        // Running the clock well past the usual switch time while paused shows the timer waits for
        // the pause instead of firing late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        assertFalse(controller.get().isFinishing)
        controller.resume()
        // After resume, 3.2 s of looper time is again enough for the switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200))
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }
}
