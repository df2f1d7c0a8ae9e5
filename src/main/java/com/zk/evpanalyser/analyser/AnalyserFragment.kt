/*
 * Plays an audio file and draws it live in several visualizer views and a scrolling line chart.
 * onViewCreated wires the buttons, attaches completion, progress and amplitude callbacks to the
 * shared AudioMediaPlayer, starts the activity's selected file if one exists, then styles the
 * chart. A file chosen in the system picker comes back through onActivityResult and goes to the
 * same player. Each amplitude callback feeds RecorderVisualizerView and appends a point to values,
 * which setData pushes into the chart; playback completion clears both. The player is stopped when
 * the view is destroyed.
 */
package com.zk.evpanalyser.analyser

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.zk.evpanalyser.MainActivity
import com.zk.evpanalyser.R
import com.zk.evpanalyser.customview.CustomLineBarVisualize
import com.zk.evpanalyser.customview.CustomSquareBarVisualizer
import com.zk.evpanalyser.customview.RecorderVisualizerView
import com.zk.evpanalyser.files.FileModel
import com.zk.evpanalyser.utils.AudioMediaPlayer
import com.zk.evpanalyser.utils.Helper
import com.zk.evpanalyser.utils.UriUtils
import java.io.File
import java.util.Locale
import kotlin.math.pow

private const val PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 0x17
/**
 * Request code sent with the audio picker intent from btn_pick.
 */
private const val REQUEST_PICK_AUDIO = 0x18

class AnalyserFragment : Fragment() {

    /**
     * Single player for this screen; its listeners are set in onViewCreated and it is stopped in
     * onDestroyView.
     */
    val mAudioPlayer = AudioMediaPlayer()

    /**
     * Chart points, one per amplitude callback, with x equal to the list size at insertion (0, 1,
     * 2, …) and y the raw amplitude; cleared when playback completes so the next run restarts at x
     * = 0.
     */
    private val values = ArrayList<Entry>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_analyser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CustomSquareBarVisualizer>(R.id.square_visualizer).apply {
            setColor(ContextCompat.getColor(requireContext(), R.color.color_green))
            setDensity(100f)
            setGap(2)
        }
        requireView().findViewById<CustomLineBarVisualize>(R.id.line_visualizer)
            .setColor(ContextCompat.getColor(requireContext(), R.color.grey_icon))
        // onActivityResult plays the picked audio
        requireView().findViewById<MaterialButton>(R.id.btn_pick).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), REQUEST_PICK_AUDIO)
        }
        // Shares only the activity's selected file; if the audio came from the picker and nothing
        // is selected, the tap does nothing beyond actionPerformed.
        requireView().findViewById<MaterialButton>(R.id.btn_share).setOnClickListener {
            (context as? MainActivity)?.actionPerformed()
            (activity as? MainActivity)?.mSelectedFile?.let {
                Helper.shareRecording(requireContext(), it.filePath)
            }
        }

        mAudioPlayer.apply {
            // On completion the controls go back to the play state, the timer resets, and values
            // plus both waveform views are cleared so stale points are not mixed with the next
            // playback.
            mAudioCompleteListener = {
                (context as? MainActivity)?.actionPerformed()
                requireView().findViewById<AppCompatImageButton>(R.id.btn_pause).visibility =
                    View.GONE
                requireView().findViewById<AppCompatImageButton>(R.id.btn_play).visibility =
                    View.VISIBLE
                requireView().findViewById<MaterialTextView>(R.id.tv_audio_position).text =
                    "00:00:00"
                values.clear()
                requireView().findViewById<LineChart>(R.id.lc_waveform).clear()
                requireView().findViewById<RecorderVisualizerView>(R.id.recorder_VisualizeView)
                    .clear()
            }
        }

        (activity as? MainActivity)?.mSelectedFile?.let {
            // Delete is enabled only for a file selected in the activity; onActivityResult
            // disables it again for picked files.
            requireView().findViewById<MaterialButton>(R.id.btn_delete).isEnabled = true
            requireView().findViewById<MaterialTextView>(R.id.tv_file_name).text =
                File(it.filePath).name
            // Playback starts straight away, so the pause button is shown right after.
            mAudioPlayer.handleAudio(
                it,
                requireView().findViewById(R.id.musicWave),
                requireView().findViewById(R.id.square_visualizer),
                requireView().findViewById(R.id.line_visualizer)
            )
            showPause()

            (requireActivity() as MainActivity).isDirty = true
        }

        // Asks for confirmation only when audio is loaded; on Yes it deletes the file at the
        // player's path, clears the activity's selection and navigates to the files screen.
        requireView().findViewById<MaterialButton>(R.id.btn_delete).setOnClickListener {
            (context as? MainActivity)?.actionPerformed()
            if (mAudioPlayer.isAudioLoaded) {
                AlertDialog.Builder(requireContext()).setTitle("Delete!")
                    .setMessage("Do you want to delete this file?").setPositiveButton("Yes") { _, _ ->

                        Helper.deleteFile(mAudioPlayer.mAudioFilePath!!)

                        (activity as? MainActivity)?.apply {
                            mSelectedFile = null
                            toFilesFragment()
                        }
                    }.setNegativeButton("No") { dialog, _ ->
                        dialog.dismiss()
                    }.show()
            }
        }

        requireView().findViewById<AppCompatImageButton>(R.id.btn_pause).setOnClickListener {
            (context as? MainActivity)?.actionPerformed()
            mAudioPlayer.pause()
            showPlay()
        }

        requireView().findViewById<AppCompatImageButton>(R.id.btn_play).setOnClickListener {
            (context as? MainActivity)?.actionPerformed()
            // Resumes only when a file is loaded; otherwise a toast explains that no file is set.
            if (mAudioPlayer.isAudioLoaded)
                mAudioPlayer.resume().also {
                    showPause()
                }
            else Helper.makeToast(
                requireContext(), getString(R.string.error_analysis_no_file)
            )
        }

        // Converts the position in milliseconds with integer division, e.g. 3723456 gives
        // totalSeconds 3723, then 1 h, 2 min, 3 s and 456 ms, shown as "1:02:03:456"; %02d pads
        // but does not cut three-digit milliseconds.
        mAudioPlayer.mProgressListener = { progress, currentDuration ->

            val totalSeconds = currentDuration / 1000
            val hours: Int = totalSeconds / 3600
            val minutes: Int = (totalSeconds % 3600) / 60
            val seconds: Int = totalSeconds % 60
            val milliSecond = currentDuration - totalSeconds * 1000
            requireView().findViewById<MaterialTextView>(R.id.tv_audio_position).text =
                String.format(Locale.getDefault(), "%d:%02d:%02d:%02d", hours, minutes, seconds, milliSecond)
        }

        requireView().findViewById<AppCompatSeekBar>(R.id.audio_speed_seek)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?, progress: Int, fromUser: Boolean
                ) {
                    // Maps seek progress to a speed factor: progress 50 gives 1.0f and 100 gives
                    // 2.0f, while progress 4 gives 0.08, which is raised to the 0.1f floor so
                    // speed never reaches zero.
                    val speedPercentage = (progress.toFloat() / 100) * 2
                    mAudioPlayer.changeSpeed(if (speedPercentage < 0.1) 0.1f else speedPercentage)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })

        // Values above 90 are lowered by 40 before the conversion, e.g. 100 becomes 60 and draws
        // as 10^3 = 1000, while 40 draws as 100; the chart gets the unadjusted value.
        mAudioPlayer.mAmplitudeListener = {

            var amplitude = it

            if (amplitude > 90) amplitude -= 40

            Log.d("XD", "amp value is : $it")

            // decibels to linear amplitude
            requireView().findViewById<RecorderVisualizerView>(R.id.recorder_VisualizeView)
                .addAmplitude(10.0.pow(amplitude / 20.0).toFloat())
            requireView().findViewById<RecorderVisualizerView>(R.id.recorder_VisualizeView)
                .invalidate()

            setData(it.toInt())
        }
        // Runs after the listeners are set; values is empty here, so the first minimum X scale is
        // 0.
        setGraph()
    }

    /**
     * Does not check requestCode, so any OK result with data is treated as a picked audio file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == AppCompatActivity.RESULT_OK && data != null) {
            // The content URI is turned into a file path and wrapped in a FileModel whose other
            // two fields are 0.
            val audioPath = UriUtils.getPathFromUri(requireContext(), data.data)
            // A picked file is not the activity's selection, so delete stays off for it.
            requireView().findViewById<MaterialButton>(R.id.btn_delete).isEnabled = false
            mAudioPlayer.handleAudio(
                FileModel(
                    audioPath, 0, 0
                ),
                requireView().findViewById(R.id.musicWave),
                requireView().findViewById(R.id.square_visualizer),
                requireView().findViewById(R.id.line_visualizer)
            )
            showPause()
        }
    }

    /**
     * Black background with every axis label and the legend hidden; double-tap zoom and Y scaling
     * are off, so only horizontal zoom remains.
     */
    private fun setGraph() {
        requireView().findViewById<LineChart>(R.id.lc_waveform).setBackgroundColor(Color.BLACK)
        // Minimum X scale is points / 500, e.g. 1000 points give 2, so a fully zoomed-out view
        // still spans about 500 points.
        requireView().findViewById<LineChart>(R.id.lc_waveform)
            .setScaleMinima(values.size / 500f, 1f)
        requireView().findViewById<LineChart>(R.id.lc_waveform).axisLeft.setDrawLabels(false)
        requireView().findViewById<LineChart>(R.id.lc_waveform).axisRight.setDrawLabels(false)
        requireView().findViewById<LineChart>(R.id.lc_waveform).xAxis.setDrawLabels(false)
        requireView().findViewById<LineChart>(R.id.lc_waveform).legend.isEnabled = false
        requireView().findViewById<LineChart>(R.id.lc_waveform).isDoubleTapToZoomEnabled =
            false
        requireView().findViewById<LineChart>(R.id.lc_waveform).isScaleYEnabled = false
    }

    /**
     * Called from the amplitude listener once per callback; the first call builds the data set and
     * later calls update it in place.
     */
    private fun setData(amplitude: Int) {

        // x is taken before the add, so each new point sits one step right of the previous one.
        values.add(
            Entry(
                values.size.toFloat(),
                amplitude.toFloat()
            )
        )
        // the zoom cap of setGraph follows the points
        requireView().findViewById<LineChart>(R.id.lc_waveform).setScaleMinima(values.size / 500f, 1f)

        // Reuses the existing first data set when the chart already has data, otherwise builds one
        // in the else branch.
        if (requireView().findViewById<LineChart>(R.id.lc_waveform).data != null && requireView().findViewById<LineChart>(R.id.lc_waveform).data.dataSetCount > 0) {
            val set1 =
                requireView().findViewById<LineChart>(R.id.lc_waveform).data.getDataSetByIndex(0) as LineDataSet

            // Assigns the shared values list to the set; the notify calls below make the set,
            // LineData and chart recompute bounds before redrawing.
            set1.values = values

            set1.notifyDataSetChanged()

            requireView().findViewById<LineChart>(R.id.lc_waveform).data.notifyDataChanged()
            requireView().findViewById<LineChart>(R.id.lc_waveform).notifyDataSetChanged()

            // Scrolls so the newest x sits at the centre, vertically at half of the latest
            // amplitude.
            requireView().findViewById<LineChart>(R.id.lc_waveform).centerViewTo(
                values.size.toFloat(),
                amplitude.toFloat() / 2,
                YAxis.AxisDependency.LEFT
            )

        } else {
            // First point only: a smooth cubic line without circles or icons, drawn in the app's
            // red.
            val set1 = LineDataSet(values, "DataSet 1")

            set1.setDrawIcons(false)

            set1.circleRadius = 0f
            set1.circleHoleRadius = 0f

            set1.setDrawCircles(false)
            set1.setDrawCircleHole(false)

            set1.mode = LineDataSet.Mode.CUBIC_BEZIER

            set1.color = ContextCompat.getColor(requireContext(), R.color.red)

            val dataSets = arrayListOf<ILineDataSet>()

            dataSets.add(set1) // add the data sets
            // create a data object with the data sets
            val data = LineData(dataSets)
            // set data
            requireView().findViewById<LineChart>(R.id.lc_waveform).data = data
            requireView().findViewById<LineChart>(R.id.lc_waveform).centerViewTo(
                values.size.toFloat(),
                amplitude.toFloat() / 2,
                YAxis.AxisDependency.LEFT
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops playback so callbacks that call requireView do not fire after the view is gone,
        // where requireView would throw.
        mAudioPlayer.stopPlaying()
    }

    /**
     * Swaps to the play button after a pause; showPause is the reverse used whenever playback
     * starts or resumes.
     */
    private fun showPlay() {
        requireView().findViewById<AppCompatImageButton>(R.id.btn_pause).visibility = View.GONE
        requireView().findViewById<AppCompatImageButton>(R.id.btn_play).visibility = View.VISIBLE
    }

    private fun showPause() {
        requireView().findViewById<AppCompatImageButton>(R.id.btn_pause).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageButton>(R.id.btn_play).visibility = View.GONE
    }
}
