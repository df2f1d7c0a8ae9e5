package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Legend: shows the label of each data set. */
public class Legend extends ComponentBase {
}
