/*
 * Plays one audio file at a time through a MediaPlayer and reports progress, waveform amplitude
 * and completion through callback properties. handleAudio tears down the old player with
 * stopPlaying, then starts a new one. It optionally attaches a Visualizer that feeds waveform
 * bytes to the given views, and it starts a 100 ms progress loop on a Handler. pause saves the
 * position and stops the loop and the capture, and resume restarts both and seeks back.
 */
package com.zk.evpanalyser.utils

import ak.sh.ay.musicwave.MusicWave

import android.media.MediaPlayer
import android.media.PlaybackParams
import android.media.audiofx.Visualizer
import android.os.Handler
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zk.evpanalyser.customview.CustomLineBarVisualize
import com.zk.evpanalyser.customview.CustomSquareBarVisualizer
import com.zk.evpanalyser.files.FileModel

import kotlin.experimental.or

class AudioMediaPlayer {
    private var mediaPlayer: MediaPlayer = MediaPlayer()
    var mAudioFilePath: String? = null
        private set
    /**
     * Holds the position in ms that pause saves and resume seeks to. Completion resets it to 0, so
     * a later resume plays from the start.
     */
    private var mLastPlayPosition = 0
    private var mVisualizer: Visualizer? = null
    var mAudioCompleteListener: (() -> Unit)? = null
    /**
     * A Handler built without a Looper binds to the creating thread's looper, so this class must
     * be built on a thread that has one.
     */
    private val mMediaUpdateHandler = Handler()
    private val mMediaPlayerProgressUpdateTask =
            Runnable { updateProgress() }

    var mProgressListener: ((Int, Int) -> Unit)? = null
    var mAmplitudeListener: ((Float) -> Unit)? = null

    /**
     * Reports both a percentage and the raw position: for example, 30000 ms of 120000 ms gives
     * 25.0, sent as 25. It reschedules itself every 100 ms only while the player is playing, so
     * the loop ends on its own.
     */
    private fun updateProgress() {
        if (mediaPlayer.isPlaying) {
            val progress =
                    mediaPlayer.currentPosition.toFloat() / mediaPlayer.duration * 100
            mProgressListener?.invoke(
                    progress.toInt(), mediaPlayer.currentPosition
                    )
            mMediaUpdateHandler.postDelayed(mMediaPlayerProgressUpdateTask, 100)
        }
    }

    fun handleAudio(
            fileModel: FileModel,
            musicWave: MusicWave? = null,
            squareBarVisualizer: CustomSquareBarVisualizer? = null,
            lineVisualizer: CustomLineBarVisualize? = null
    ) {

        try {
            // stopPlaying drops the amplitude listener, which the next audio keeps
            val amplitudeListener = mAmplitudeListener
            stopPlaying()
            mAmplitudeListener = amplitudeListener
            mAudioFilePath = fileModel.filePath
            // A new player is needed because stopPlaying released the previous one.
            mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(mAudioFilePath)
            // prepare() blocks the calling thread until the file is ready. Any failure falls
            // through to the catch, which only logs it.
            mediaPlayer.prepare()
            mediaPlayer.start()
            Log.d("XD", "handleAudio: audio duration ${mediaPlayer.duration}")
            musicWave?.let {
                prepareVisualizer(it, squareBarVisualizer, lineVisualizer)
            }
            mediaPlayer.setOnCompletionListener {
                removeProgressUpdateHandler()
                mLastPlayPosition = 0
                mVisualizer?.enabled = false
                mAudioCompleteListener?.invoke()
            }
            mMediaUpdateHandler.postDelayed(mMediaPlayerProgressUpdateTask, 100)
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().log("crashed happended in handle audio e ${e.message}")

        }
    }

    private var count = 0
    private var cAmplitude = 0




    private fun prepareVisualizer(
            musicWave:MusicWave,
            squareBarVisualizer: CustomSquareBarVisualizer?,
            lineVisualizer: CustomLineBarVisualize?) {
        // This attaches to the current player's audio session, so it must run after the new player
        // is built. Capture uses the largest allowed size and the highest capture rate, with
        // waveform data on and FFT data off.
        mVisualizer = Visualizer(mediaPlayer.audioSessionId)
        mVisualizer?.captureSize = Visualizer.getCaptureSizeRange()[1]
        mVisualizer?.setDataCaptureListener(object :
                Visualizer.OnDataCaptureListener {
            override fun onWaveFormDataCapture(
                    visualizer: Visualizer, bytes: ByteArray,
                    samplingRate: Int
            ) {
                // The RMS level is only logged. The listener gets AudioHelper.getAmpltude's value,
                // and each attached view gets the same raw waveform bytes.
                val rms =AudioHelper.calculateRMSLevel(bytes)
                Log.d("XD", "onWaveFormDataCapture: rms is ${rms}")
                val amplitude = AudioHelper.getAmpltude(bytes)
                mAmplitudeListener?.invoke(amplitude)
                musicWave.updateVisualizer(bytes)
                squareBarVisualizer?.updateVisualizer(bytes)
                lineVisualizer?.updateVisualizer(bytes)
            }

            override fun onFftDataCapture(
                visualizer: Visualizer,
                bytes: ByteArray,
                samplingRate: Int
            ) {
                var sum = 0.0
                val n = bytes.size / 2
                for (i in 0 until n) {
                    val a = (bytes[2 * i + 1] or bytes[2 * i]) shl 8
                    val amplitude = a / 32768.0
                    sum += Math.abs(amplitude)
                }
                val result: Double = sum / bytes.size/2
                Log.d("XD", "onFftDataCapture: amplitude is $result")

            }


        }, Visualizer.getMaxCaptureRate(), true, false)
        mVisualizer?.enabled = true

    }

    private fun getShort(argB1: Byte, argB2: Byte): Short {
        return (argB1 or (argB2 shl 8)).toShort()
    }
    /**
     * The speed is applied only while a file is playing and is not stored, so it is not reapplied
     * to the next file. Failures are logged to Crashlytics and swallowed.
     */
    fun changeSpeed(speed:Float){
        LogUtils.d("new playback speed is ${speed}")
        try {
            if(mediaPlayer.isPlaying)
                mediaPlayer.playbackParams = PlaybackParams().apply { this.speed = speed }
            else
                LogUtils.d("no audio playing ")
        }catch (e:Exception){
            FirebaseCrashlytics.getInstance().log("Crashed when changing speed")
        }
    }

    private fun removeProgressUpdateHandler() {
        mMediaUpdateHandler.removeCallbacks(mMediaPlayerProgressUpdateTask)
    }


    /**
     * Reflects only whether a path has been set, not whether the player is prepared or playing.
     */
    val isAudioLoaded: Boolean
        get() = !mAudioFilePath.isNullOrBlank()

    /**
     * Does nothing unless the player is playing, so a second pause cannot overwrite the saved
     * position.
     */
    fun pause() {
        if (mediaPlayer.isPlaying) {
            mLastPlayPosition = mediaPlayer.currentPosition
            mediaPlayer.pause()
            removeProgressUpdateHandler()
            mVisualizer?.enabled = false
        }
    }

    /**
     * Starts the player, seeks to the position saved by pause (0 after completion), and restarts
     * the capture and the progress loop.
     */
    fun resume() {
            mediaPlayer.let {
                mVisualizer?.enabled = true
                it.start()
                it.seekTo(mLastPlayPosition)
                mMediaUpdateHandler.postDelayed(
                        mMediaPlayerProgressUpdateTask, 100
                )
            }

    }

    /**
     * Clearing mAmplitudeListener here is why handleAudio saves and restores it. Removing the
     * progress task sits outside the try, so the loop stops even if releasing the player throws.
     */
    fun stopPlaying() {
        try {
            mVisualizer?.enabled=false
            mVisualizer?.release()
            mVisualizer = null
            mAmplitudeListener = null
            if (mediaPlayer.isPlaying) mediaPlayer.stop()
            mediaPlayer.reset()
            mediaPlayer.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        removeProgressUpdateHandler()
    }

}

/**
 * Shifts the byte's Int value, then truncates the result back to a Byte, keeping only its low 8
 * bits.
 */
infix fun Byte.shl(that: Int) = (this.toInt() shl that).toByte()
/**
 * Unlike the Int overload, this returns the shifted value as a full Int.
 */
infix fun Byte.shl(that: Byte) = this.toInt() shl that.toInt()
