package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart's ILineDataSet: what LineChart needs to draw a data set. */
public interface ILineDataSet {
    List<Entry> getValues();

    String getLabel();

    int getColor();

    LineDataSet.Mode getMode();

    boolean isDrawCirclesEnabled();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    float getCircleHoleRadius();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();
}
