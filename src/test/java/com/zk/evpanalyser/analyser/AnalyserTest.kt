/*
 * Robolectric tests of the analyser tab in MainActivity. analyseRecording writes a recording into
 * the recordings folder and registers its duration with ShadowMediaPlayer. It then taps the
 * recording's row on the files tab, which moves to the analyser. capture drives a waveform through
 * the shadow of the player's Visualizer, which it reaches by reflection into AudioMediaPlayer, and
 * chartPoints reads the chart back. Other tests cover sharing, deleting after a confirmation,
 * playing with no file and replacing the recording with a picked content Uri.
 */
package com.zk.evpanalyser.analyser

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.audiofx.Visualizer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zk.evpanalyser.MainActivity
import com.zk.evpanalyser.R
import com.zk.evpanalyser.utils.AudioMediaPlayer
import com.zk.evpanalyser.utils.Helper
import com.zk.evpanalyser.utils.LogUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVisualizer
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration

/** The device's capture sizes, which Robolectric's Visualizer leaves out. */
@Implements(Visualizer::class)
class ShadowCapturingVisualizer : ShadowVisualizer() {
    /**
     * getCaptureSizeRange is static on Visualizer, so Robolectric only matches it to a static
     * shadow method, here a JvmStatic companion member.
     */
    companion object {
        @JvmStatic
        @Implementation
        fun getCaptureSizeRange() = intArrayOf(128, 1024)
    }
}

/** Analysing a recording or a picked file, on the analyser tab of MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCapturingVisualizer::class])
class AnalyserTest {
    /**
     * JUnit makes a new instance of the class for each test, so every test gets a fresh
     * MainActivity built before its body runs.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Only the path and name are set here; analyseRecording writes the file.
     */
    private val recording = File(Helper.RECORDING_PATH(main), "recording_ 20260102_10_00_00.3gp")

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    private fun view(id: Int) = main.findViewById<View>(id)
    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun selectedTab() = main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId

    /**
     * MediaInfo(5000, 0) tells the shadow player the source lasts 5000 ms and prepares with no
     * delay.
     */
    private fun playable(file: File) =
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(5000, 0))

    private fun openTab(id: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = id
        idle()
    }

    /** Taps the recording's row on the files tab. */
    private fun analyseRecording() {
        recording.parentFile!!.mkdirs()
        // 100 zero bytes are enough, because the shadow player takes its timing from the
        // registered media info, not from the file's content.
        recording.writeBytes(ByteArray(100))
        playable(recording)
        openTab(R.id.filesFragment)
        // Half a second gives the files tab time to fill its list before position 0 is looked up.
        idle(500)
        main.findViewById<RecyclerView>(R.id.rv_recordings)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
    }

    private fun visualizer(): Visualizer {
        // Reading mAudioPlayer and then AudioMediaPlayer's private mVisualizer makes the test
        // drive the same Visualizer the fragment listens to.
        val player = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as AnalyserFragment).mAudioPlayer
        return AudioMediaPlayer::class.java.getDeclaredField("mVisualizer")
            .apply { isAccessible = true }.get(player) as Visualizer
    }

    /** The player's Visualizer captures one waveform of these unsigned samples, repeated. */
    private fun capture(vararg samples: Int) {
        val shadow = shadowOf(visualizer())
        // The source fills the whole capture buffer by repeating the given samples; capture(0,
        // 255) gives 0, 255, 0, 255 and so on.
        shadow.setSource(object : ShadowVisualizer.VisualizerSource {
            override fun getWaveForm(waveform: ByteArray): Int {
                waveform.indices.forEach { waveform[it] = samples[it % samples.size].toByte() }
                return Visualizer.SUCCESS
            }
        })
        // triggerDataCapture hands the filled waveform straight to the Visualizer's capture
        // listener.
        shadow.triggerDataCapture()
    }

    /**
     * Reads as no points while the chart has no data or no first data set.
     */
    private fun chartPoints() = main.findViewById<LineChart>(R.id.lc_waveform).data?.getDataSetByIndex(0)?.values.orEmpty()

    @Test
    fun tappingARecordingPlaysItWithLiveViewsPauseResumeAndSpeed() {
        analyseRecording()
        assertEquals(R.id.analyserFragment, selectedTab())
        assertEquals(recording.name, text(R.id.tv_file_name))
        assertEquals(View.VISIBLE, view(R.id.btn_pause).visibility)
        // 128 is the unsigned midpoint, so silence, and 0 with 255 swing fully; each capture adds
        // one point, silence plotting as 0 and the full swing as 99.
        capture(128)
        capture(0, 255)
        assertEquals(listOf(0f, 99f), chartPoints().map { it.y })
        // With the clock 1.5 s on, the position label must read one whole second in the 0:00:01:
        // form.
        idle(1500)
        assertTrue(text(R.id.tv_audio_position), text(R.id.tv_audio_position).matches(Regex("0:00:01:\\d+")))

        view(R.id.btn_pause).performClick()
        assertEquals(View.VISIBLE, view(R.id.btn_play).visibility)
        view(R.id.btn_play).performClick()
        assertEquals(View.VISIBLE, view(R.id.btn_pause).visibility)

        // Setting progress 75 must log a speed of 1.5 as the last line.
        main.findViewById<SeekBar>(R.id.audio_speed_seek).progress = 75
        assertTrue(LogUtils.logs.endsWith("new playback speed is 1.5\n"))
    }

    @Test
    fun shareThenDeleteWithYesReturnsToTheFilesAndLeavingAsksForAReview() {
        analyseRecording()
        view(R.id.btn_share).performClick()
        // The chooser wraps the share intent; its stream Uri ends with the file name
        // percent-encoded, since the name holds a space.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith(Uri.encode(recording.name)))

        // Deleting asks first, and the test confirms with the alert's positive button.
        view(R.id.btn_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(recording.exists())
        assertEquals(R.id.filesFragment, selectedTab())
        assertEquals(null, main.mSelectedFile)
        // Leaving the analyser must also request an in-app review, seen as a started service
        // carrying the review service's bind action.
        assertEquals("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE", shadowOf(main.application).peekNextStartedService().action)
    }

    @Test
    fun playWithNoFileTellsSo() {
        // No row or pick has chosen a file in this test, so play must only toast the no-file
        // error.
        openTab(R.id.analyserFragment)
        view(R.id.btn_play).performClick()
        assertEquals(main.getString(R.string.error_analysis_no_file), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPickedFileReplacesTheRecordingWithDeleteDisabled() {
        analyseRecording()
        // Kept so the test can check below that picking releases it, because a released Visualizer
        // throws IllegalStateException when read.
        val first = visualizer()
        view(R.id.btn_pick).performClick()
        // The pick starts for a result with ACTION_GET_CONTENT, and that same intent is handed
        // back with the result.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val picked = Uri.parse("content://media/external/audio/media/7")
        // The content resolver serves 100 bytes for the picked Uri; UriUtils copies them to
        // picked_audio in the cache, and that copy's path is what gets registered as playable.
        shadowOf(main.contentResolver).registerInputStream(picked, ByteArrayInputStream(ByteArray(100)))
        playable(File(main.cacheDir, "picked_audio"))
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        idle()
        assertFalse(view(R.id.btn_delete).isEnabled)
        assertEquals(View.VISIBLE, view(R.id.btn_pause).visibility)
        assertThrows(IllegalStateException::class.java) { first.enabled }
        capture(128)
        // A capture on the new player's Visualizer reaches the chart, so the listener now sits on
        // the new Visualizer.
        assertEquals(1, chartPoints().size)
    }
}
