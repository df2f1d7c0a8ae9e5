/*
 * Records microphone audio to a timestamped 3GP file and shows live level feedback while it runs.
 * The start button checks the RECORD_AUDIO permission and either requests it, with
 * onRequestPermissionsResult starting the recording once it is granted, or calls startRecording
 * directly. A successful start sets isRecording and posts updateVisualizer. That runnable reposts
 * itself every 50 ms, feeding the dB meter, the visualizer view and the chart through setData.
 * stopRecording releases the recorder, keeps or deletes the file, and hands off to
 * updateViewForStopRecording, which clears the flag, pending callbacks, chart values and views.
 */
package com.zk.evpanalyser.recorder

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.zk.evpanalyser.MainActivity
import com.zk.evpanalyser.R
import com.zk.evpanalyser.databinding.FragmentRecorderBinding
import com.zk.evpanalyser.utils.Helper
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlin.math.log10

/**
 * Fragment for recording audio
 */
class RecorderFragment : Fragment() {
    companion object {
        /**
         * Request code that ties the permission result back to the start button's request.
         */
        private const val PERMISSIONS_REQUEST_RECORD = 123
    }

    /**
     * Non-null only between setup in startRecording and release on stop or failure; the visualizer
     * reads it with a safe call, so a null recorder reads as amplitude 0.
     */
    private var myAudioRecorder: MediaRecorder? = null
    /**
     * Gates the visualizer loop; it becomes true only after start() succeeds and is cleared in
     * updateViewForStopRecording.
     */
    private var isRecording = false
    private lateinit var rootBinding: FragmentRecorderBinding
    /**
     * Set before prepare() so stopRecording can name the saved file in its message or delete a
     * file that is unusable.
     */
    private var currentOutFile: String? = null
    /**
     * The no-argument Handler binds to the looper of the creating thread, so the posted runnable
     * runs there and can update the views.
     */
    private val handler: Handler = Handler()
    /**
     * Chart points whose x is the tick index, so one tick adds one unit on the x axis.
     */
    private val values = ArrayList<Entry>()
    private val updateVisualizer: Runnable = object : Runnable {
        override fun run() {
            if (isRecording) {
                // MediaRecorder reports the peak since its previous call, so each tick shows the
                // loudest sample of roughly the last 50 ms.
                val maxAmplitude: Int = myAudioRecorder?.maxAmplitude ?: 0
                val x = maxAmplitude.toFloat()
                // This is a decibel value relative to an amplitude of 1. For example, an amplitude
                // of 1000 gives 20 × 3 = 60, and silence (0) counts as 1, giving 0.
                val sound = 20f * log10(x.coerceAtLeast(1f).toDouble()).toFloat()
                rootBinding.dbMeter.currentSpeed = sound
                rootBinding.recorderVisualizeView.addAmplitude(x)
                rootBinding.recorderVisualizeView.invalidate()
                setData(maxAmplitude)
                // Reposting happens only inside the isRecording branch, so the loop ends on the
                // first tick after the flag turns false.
                handler.postDelayed(this, 50)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The lateinit binding must exist before any click handler, the runnable or setGraph
        // touches it.
        rootBinding = FragmentRecorderBinding.inflate(inflater, container, false)
        return rootBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootBinding.btnStartRecord.setOnClickListener {
            (requireActivity() as? MainActivity)?.actionPerformed()
            // When permission is missing, the request result arrives in
            // onRequestPermissionsResult, which starts the recording if it was granted.
            if (ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSIONS_REQUEST_RECORD
                )
            } else {
                startRecording()
            }
        }
        rootBinding.btnStopRecord.setOnClickListener {
            stopRecording()
            (requireActivity() as? MainActivity)?.actionPerformed()
        }

        rootBinding.btnPause.setOnClickListener {
            (requireActivity() as? MainActivity)?.actionPerformed()
        }
        setGraph()
    }

    private fun setGraph() {
        rootBinding.lcWaveform.setBackgroundColor(Color.BLACK)
        // The minimum x scale is entries divided by 500, so 1000 points give 2 and the chart never
        // zooms out past about 500 points.
        rootBinding.lcWaveform.setScaleMinima(values.size / 500.0f, 1f)
        rootBinding.lcWaveform.axisLeft.setDrawLabels(false)
        rootBinding.lcWaveform.axisRight.setDrawLabels(false)
        rootBinding.lcWaveform.xAxis.setDrawLabels(false)
        rootBinding.lcWaveform.legend.isEnabled = false
        // This is the same chart as rootBinding.lcWaveform, fetched again by id.
        requireView().findViewById<LineChart>(R.id.lc_waveform).isDoubleTapToZoomEnabled = false
        requireView().findViewById<LineChart>(R.id.lc_waveform).isScaleYEnabled = false
    }

    /** A recording runs with this view, so leaving the tab stops and saves it. */
    override fun onDestroyView() {
        // Stopping before super releases the recorder and stops the loop while the binding and
        // context are still usable.
        if (isRecording) stopRecording()
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // starts recording only if the audio permission was granted,
        // otherwise tells the user it is needed.
        if (requestCode == PERMISSIONS_REQUEST_RECORD && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording()
        } else {
            Toast.makeText(requireContext(), "Audio Record permission is needed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Removing the callbacks and clearing values means no further tick runs, and the next
     * recording's x values start at 0.
     */
    private fun updateViewForStopRecording() {
        rootBinding.btnStartRecord.visibility = View.VISIBLE
        rootBinding.btnStopRecord.visibility = View.GONE
        rootBinding.btnPause.isEnabled = false
        rootBinding.tvRecordTime.stop()
        isRecording = false
        handler.removeCallbacks(updateVisualizer)
        values.clear()
        rootBinding.lcWaveform.clear()
        rootBinding.dbMeter.currentSpeed = 0f
        rootBinding.recorderVisualizeView.clear()
    }

    private fun setData(amplitude: Int) {
        // The new x equals the old size, so the first point is at 0, the second at 1, and so on.
        values.add(Entry(values.size.toFloat(), amplitude.toFloat()))
        // the zoom cap of setGraph follows the entries
        rootBinding.lcWaveform.setScaleMinima(values.size / 500.0f, 1f)

        // The first tick builds the dataset in the else branch; later ticks swap in the growing
        // list and notify the data, the set and the chart so it redraws.
        if (rootBinding.lcWaveform.data != null && rootBinding.lcWaveform.data.dataSetCount > 0) {
            val set1 = rootBinding.lcWaveform.data.getDataSetByIndex(0) as LineDataSet
            set1.values = values
            set1.notifyDataSetChanged()
            rootBinding.lcWaveform.data.notifyDataChanged()
            rootBinding.lcWaveform.notifyDataSetChanged()
            // Keeps the newest point in view, centred vertically at half its amplitude; for
            // example, 800 centres on y 400.
            rootBinding.lcWaveform.centerViewTo(values.size.toFloat(), amplitude.toFloat()/2,
                YAxis.AxisDependency.LEFT)
        } else {
            // create a dataset and give it a type
            val set1 = LineDataSet(values, "DataSet 1")
            set1.setDrawIcons(false)
            set1.circleRadius = 0f
            set1.circleHoleRadius = 0f
            set1.setDrawCircles(false)
            set1.setDrawCircleHole(false)
            set1.mode = LineDataSet.Mode.CUBIC_BEZIER
            set1.color = ContextCompat.getColor(requireContext(), R.color.red)

            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1) // add the data sets
            // create a data object with the data sets
            val data = LineData(dataSets)
            // set data
            rootBinding.lcWaveform.data = data
            rootBinding.lcWaveform.centerViewTo(values.size.toFloat(), amplitude.toFloat()/2, YAxis.AxisDependency.LEFT)
        }
    }

    private fun startRecording() {
        val context = requireContext()
        Helper.makeHepticFeedback(context)
        // When the folder can't be created, no recorder is built and the UI stays as it was.
        if (Helper.createRecordingFolder(context)) {
            // generating the output file name from the timestamp
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(Date())
            val fileName = "recording_ $timeStamp"
            currentOutFile = Helper.RECORDING_PATH(context) + "/" + fileName + ".3gp"
            // MediaRecorder needs its source, then format, then encoder and output file set in
            // this order before prepare().
            myAudioRecorder = MediaRecorder()
            //setting the audio source
            myAudioRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            // setting the output format
            myAudioRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            // setting the encoder to store the audio
            myAudioRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // setting the output file
            myAudioRecorder!!.setOutputFile(currentOutFile)

            try {
                // preparing the MediaRecorder Variable
                myAudioRecorder!!.prepare()
                // starting the recording
                myAudioRecorder!!.start()
                Helper.makeToast(context, "Recording started")
                rootBinding.btnStartRecord.visibility = View.GONE
                rootBinding.btnStopRecord.visibility = View.VISIBLE
                rootBinding.btnPause.isEnabled = true
                rootBinding.tvFileName.text = fileName
                // Resetting the base to the current elapsed time makes the chronometer count from
                // zero.
                rootBinding.tvRecordTime.base = SystemClock.elapsedRealtime()
                rootBinding.tvRecordTime.start()
                // The flag is set before posting, so the first tick already runs the loop body.
                isRecording = true
                handler.post(updateVisualizer)
            } catch (e: Exception) {
                // On failure, the recorder is freed and the UI and visualizer are reset to the
                // stopped state.
                myAudioRecorder?.release()
                myAudioRecorder = null
                updateViewForStopRecording()
                Helper.makeToast(context, "Recording Failed")
            }
        } else {
            Helper.makeToast(context, "Recording failed due to storage")
            // Leaves the flag false so the visualizer loop never starts.
            isRecording = false
        }
    }

    private fun stopRecording() {
        val context = requireContext()
        Helper.makeHepticFeedback(context)
        // stop throws when no audio has been captured yet; that output file is unusable
        val saved = try { myAudioRecorder?.stop(); true } catch (e: RuntimeException) { false }
        myAudioRecorder?.release()
        myAudioRecorder = null

        if (saved) Helper.makeToast(context, getString(R.string.rec_saved) + currentOutFile)
        else {
            // Deletes the output file that stop() left unusable.
            Helper.deleteFile(currentOutFile!!)
            Helper.makeToast(context, "Recording Failed")
        }
        // The UI reset comes last, after the recorder is already released.
        updateViewForStopRecording()
    }
}
