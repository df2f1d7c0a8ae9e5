/*
 * Robolectric tests of the files tab in MainActivity. openFilesTab writes each recording with its
 * own bytes and modification times a day apart, registers a 1000 ms duration with
 * ShadowMediaPlayer and selects the tab. row waits for the list and returns an item view, and
 * chooseFromRowMenu clicks a popup menu item by position, 0 sharing and 1 deleting. The tests
 * cover the header count, a row's name, date and waveform, playback with progress and reset, a
 * recycled holder's waveform, deletion during playback and the share Uri.
 */
package com.zk.evpanalyser.files

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zk.evpanalyser.MainActivity
import com.zk.evpanalyser.R
import com.zk.evpanalyser.utils.AudioMediaPlayer
import com.zk.evpanalyser.utils.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import rm.com.audiowave.AudioWaveView
import java.io.File
import java.time.Duration

/** Listing, playing, sharing and deleting recordings, on the files tab of MainActivity. */
@RunWith(RobolectricTestRunner::class)
class FilesTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with a fresh MainActivity and
     * its own files.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val folder = File(Helper.RECORDING_PATH(main))
    private val older = File(folder, "recording_ 20260101_10_00_00.3gp")
    private val newer = File(folder, "recording_ 20260102_10_00_00.3gp")

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun openFilesTab(vararg recordings: File): RecyclerView {
        folder.mkdirs()
        recordings.forEachIndexed { i, file ->
            file.writeBytes(ByteArray(1000) { (it * (i + 3)).toByte() })
            // Each later argument is 86,400,000 ms, one day, newer; the list sorts newest first,
            // so the last argument heads it.
            file.setLastModified(1767261600000L + i * 86400000L)
            // At 1000 ms, a row can play to its end within the tests' idle times.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        }
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.filesFragment
        idle()
        return main.findViewById(R.id.rv_recordings)
    }

    private fun header() = main.findViewById<TextView>(R.id.tv_total_recording).text.toString()

    private fun row(list: RecyclerView, position: Int): View {
        // Half a second lets rows load and bind; a position not laid out gives null and fails on
        // the !!.
        idle(500)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun chooseFromRowMenu(list: RecyclerView, position: Int, item: Int) {
        row(list, position).findViewById<View>(R.id.iv_rec_meunu).performClick()
        idle()
        // The row menu is a popup window whose content is either the ListView itself or a
        // container holding it as its first child.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val items = (menu as? ListView) ?: (menu as ViewGroup).getChildAt(0) as ListView
        // Clicking by position picks the menu item as a tap would.
        items.performItemClick(null, item, 0)
        idle()
    }

    @Test
    fun listsEachRecordingWithNameDateAndWaveform() {
        val list = openFilesTab(older, newer)
        assertEquals("2 recordings", header())
        val first = row(list, 0)
        assertEquals(newer.name, first.findViewById<TextView>(R.id.tv_rec_name).text)
        assertEquals("02 Jan, 2026", first.findViewById<TextView>(R.id.tv_rec_date).text)
        // The row's waveform view holds 100 scaled values for the file's 1000 bytes.
        assertEquals(100, first.findViewById<AudioWaveView>(R.id.wave).scaledData.size)
    }

    @Test
    fun anEmptyFolderListsNothing() {
        // With no files the folder is still made, so the tab lists an existing empty folder.
        val list = openFilesTab()
        assertEquals("0 recordings", header())
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun aRowPlaysWithProgressPausesAndResetsAtTheEnd() {
        val list = openFilesTab(older, newer)
        // Row 1 is the older file, since the newer one sorts first.
        row(list, 1).findViewById<View>(R.id.btn_play).performClick()
        idle(400)
        var playing = row(list, 1)
        assertEquals(View.VISIBLE, playing.findViewById<View>(R.id.btn_pause).visibility)
        assertTrue(playing.findViewById<AudioWaveView>(R.id.wave).progress > 0f)

        playing.findViewById<View>(R.id.btn_pause).performClick()
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.btn_play).visibility)

        row(list, 1).findViewById<View>(R.id.btn_play).performClick()
        // 1500 ms outlasts what remains of the 1000 ms file, so playback completes, the row shows
        // play again and the wave resets to 0.
        idle(1500)
        playing = row(list, 1)
        assertEquals(View.VISIBLE, playing.findViewById<View>(R.id.btn_play).visibility)
        assertEquals(0f, playing.findViewById<AudioWaveView>(R.id.wave).progress)
    }

    @Test
    fun aPlayingRowsHolderRecycledToAnotherRowLeavesThatRowsWaveformStill() {
        // 30 rows are more than fit on screen, so scrolling must recycle row 0's holder to a later
        // position.
        val list = openFilesTab(*Array(30) { File(folder, "recording_ $it.3gp") })
        row(list, 0).findViewById<View>(R.id.btn_play).performClick()
        val holder = list.getChildViewHolder(row(list, 0))
        // 60 scrolls of 30 px move 1800 px, far enough for the holder to be rebound.
        repeat(60) { list.scrollBy(0, 30) }
        assertTrue(holder.absoluteAdapterPosition > 0)
        // Progress ticks that arrive after recycling must not paint the playing file's progress on
        // the row the holder now shows.
        idle(300)
        assertEquals(0f, holder.itemView.findViewById<AudioWaveView>(R.id.wave).progress)
    }

    @Test
    fun deletingARowAboveThePlayingOneMovesItUpAndDeletingThePlayingOneStopsIt() {
        val list = openFilesTab(older, newer)
        row(list, 1).findViewById<View>(R.id.btn_play).performClick()
        // Deleting row 0, the newer file, moves the playing older file up to row 0, whose pause
        // button must still control it.
        chooseFromRowMenu(list, 0, 1)
        row(list, 0).findViewById<View>(R.id.btn_pause).performClick()
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.btn_play).visibility)

        row(list, 0).findViewById<View>(R.id.btn_play).performClick()
        // Deleting the playing row must release the player; its MediaPlayer, reached by
        // reflection, must then be in the END state.
        chooseFromRowMenu(list, 0, 1)
        val fragment = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!
        val player = FilesFragment::class.java.getDeclaredField("mAudioMediaPlayer").apply { isAccessible = true }.get(fragment)
        val media = AudioMediaPlayer::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(player)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media as MediaPlayer).state)
    }

    @Test
    fun theRowMenuSharesTheFileAndDeletesItsRow() {
        val list = openFilesTab(older, newer)
        chooseFromRowMenu(list, 0, 0)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The Uri is the provider authority, then recordings, then the encoded file name, so the
        // provider exposes the recordings folder under that name.
        assertEquals("content://com.zk.evpanalyser.provider/recordings/${Uri.encode(newer.name)}",
            share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())

        chooseFromRowMenu(list, 0, 1)
        assertFalse(newer.exists())
        assertEquals("1 recordings", header())
        assertEquals(older.name, row(list, 0).findViewById<TextView>(R.id.tv_rec_name).text)
        assertEquals(1, list.adapter!!.itemCount)
    }
}
