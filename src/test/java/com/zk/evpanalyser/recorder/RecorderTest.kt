/*
 * Drives MainActivity's recorder tab under Robolectric and checks what a user sees: toasts, which
 * of the start and stop buttons shows, the file name, the waveform chart and the dB meter. Every
 * test clicks start on its own activity, after granting RECORD_AUDIO except where refusal is
 * tested. Work posted to the main looper, such as chart updates and the effects of a tab change,
 * runs only when a test idles that looper.
 */
package com.zk.evpanalyser.recorder

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zk.evpanalyser.MainActivity
import com.zk.evpanalyser.R
import com.zk.evpanalyser.customview.DbMeterView
import com.zk.evpanalyser.utils.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** A recorder stopped before it has captured any audio, as MediaRecorder answers then. */
@Implements(MediaRecorder::class)
class ShadowEarlyStoppedRecorder : ShadowMediaRecorder() {
    @Implementation
    override fun stop(): Unit = throw RuntimeException("stop failed")
}

/** Recording, on the recorder tab that MainActivity opens with. */
@RunWith(RobolectricTestRunner::class)
class RecorderTest {
    /**
     * JUnit builds a new instance for each test, so every test starts from its own activity, which
     * setup() has already taken to the resumed state.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun clickStart() = main.findViewById<View>(R.id.btn_start_record).performClick()

    @Test
    fun recordsIntoTheRecordingsFolderWithLiveViewsAndStopsBackToIdle() {
        // Granting before the click sends start straight into recording; without it the click asks
        // for the permission instead, as refusedPermissionIsAskedForThenToldAsNeeded checks.
        shadowOf(main.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        clickStart()
        assertEquals("Recording started", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_stop_record).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.btn_start_record).visibility)
        val name = main.findViewById<TextView>(R.id.tv_file_name).text.toString()
        // The expected name has a space after recording_, then eight digits, then three two-digit
        // groups joined by underscores; passing name as the message shows the actual text when it
        // fails.
        assertTrue(name, name.matches(Regex("recording_ \\d{8}_\\d\\d_\\d\\d_\\d\\d")))

        // the shadow microphone is silent: 0 dB, one chart point every 50 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val chart = main.findViewById<LineChart>(R.id.lc_waveform)
        // At one point per 50 ms, 200 ms of idling gives 4 points, so at least 4 are required
        // rather than exactly 4.
        assertTrue(chart.data.getDataSetByIndex(0).values.size >= 4)
        assertEquals(0f, main.findViewById<DbMeterView>(R.id.db_meter).currentSpeed)

        main.findViewById<View>(R.id.btn_stop_record).performClick()
        // The expected path joins the folder from Helper.RECORDING_PATH, the name shown while
        // recording and .3gp, so the name field must already hold the final file name.
        assertEquals("Recording saved: ${Helper.RECORDING_PATH(main)}/$name.3gp", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_start_record).visibility)
        assertNull(chart.data)
    }

    @Test
    fun leavingTheTabWhileRecordingStopsAndSavesIt() {
        shadowOf(main.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        clickStart()
        val name = main.findViewById<TextView>(R.id.tv_file_name).text
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.filesFragment
        // Idling runs what the tab change posted, so the stop and its toast have happened before
        // the toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Recording saved: ${Helper.RECORDING_PATH(main)}/$name.3gp", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(shadows = [ShadowEarlyStoppedRecorder::class])
    fun aStopBeforeAnyAudioIsToldAsFailed() {
        shadowOf(main.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        clickStart()
        main.findViewById<View>(R.id.btn_stop_record).performClick()
        assertEquals("Recording Failed", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_start_record).visibility)
    }

    @Test
    fun refusedPermissionIsAskedForThenToldAsNeeded() {
        clickStart()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // The test answers with a denial itself, reusing the recorded request code so the activity
        // can match the answer to its own request.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Audio Record permission is needed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFolderThatCannotBeMadeFailsTheRecording() {
        shadowOf(main.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A plain file at the folder's path keeps the folder from being created, which sends start
        // down its storage failure path.
        File(Helper.RECORDING_PATH(main)).writeText("a file where the folder should be")
        clickStart()
        assertEquals("Recording failed due to storage", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_start_record).visibility)
    }
}
