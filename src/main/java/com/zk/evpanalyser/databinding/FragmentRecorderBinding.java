/*
 * Inflates the recorder screen and finds each control by id once, so a fragment reaches its
 * buttons, timer, dB meter, live visualizer and chart through final fields. The static inflate is
 * the only path to the private constructor, and getRoot returns the inflated view for the fragment
 * to show.
 */
package com.zk.evpanalyser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;

import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.zk.evpanalyser.R;
import com.zk.evpanalyser.customview.DbMeterView;
import com.zk.evpanalyser.customview.RecorderVisualizerView;

/** In place of the binding that the view binding compiler generates for layout/fragment_recorder. */
public class FragmentRecorderBinding implements ViewBinding {
    private final View root;
    public final MaterialButton btnStartRecord;
    public final MaterialButton btnStopRecord;
    public final MaterialButton btnPause;
    public final Chronometer tvRecordTime;
    public final MaterialTextView tvFileName;
    public final DbMeterView dbMeter;
    public final RecorderVisualizerView recorderVisualizeView;
    public final LineChart lcWaveform;

    /**
     * findViewById gives null for an id absent from the inflated view, and that field then stays
     * null; nothing here checks it.
     */
    private FragmentRecorderBinding(View root) {
        this.root = root;
        btnStartRecord = root.findViewById(R.id.btn_start_record);
        btnStopRecord = root.findViewById(R.id.btn_stop_record);
        btnPause = root.findViewById(R.id.btn_pause);
        tvRecordTime = root.findViewById(R.id.tv_record_time);
        tvFileName = root.findViewById(R.id.tv_file_name);
        dbMeter = root.findViewById(R.id.db_meter);
        recorderVisualizeView = root.findViewById(R.id.recorder_VisualizeView);
        lcWaveform = root.findViewById(R.id.lc_waveform);
    }

    public static FragmentRecorderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // LayoutInflater returns the parent itself when attachToParent is true and parent is not
        // null. In that case root is the parent and the ids are looked up beneath it.
        return new FragmentRecorderBinding(inflater.inflate(R.layout.fragment_recorder, parent, attachToParent));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
