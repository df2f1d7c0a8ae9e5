package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's AxisBase: an axis whose labels can be hidden. */
public class AxisBase extends ComponentBase {
    private boolean drawLabels = true;

    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
}
