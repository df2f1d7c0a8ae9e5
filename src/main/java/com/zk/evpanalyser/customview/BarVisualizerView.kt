package com.zk.evpanalyser.customview

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs

/**
 * Holds the latest waveform that the Visualizer captured (unsigned 8-bit PCM) for the bar
 * visualizers to draw in their colour.
 */
abstract class BarVisualizerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    protected var bytes = ByteArray(0)
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun updateVisualizer(bytes: ByteArray) {
        this.bytes = bytes
        invalidate()
    }

    /** How far sample [index] swings from silence, from 0 to 1. */
    protected fun magnitude(index: Int) = abs((bytes[index].toInt() and 0xff) - 128) / 128f
}
