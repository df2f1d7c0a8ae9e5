package com.zk.evpanalyser.customview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

/** Draws each sample of the waveform as a vertical line about the middle, as long as it swings. */
class CustomLineBarVisualize(context: Context, attrs: AttributeSet?) : BarVisualizerView(context, attrs) {
    override fun onDraw(canvas: Canvas) {
        paint.strokeWidth = 1f
        val middle = height / 2f
        bytes.indices.forEach { i ->
            val x = width * i / bytes.size.toFloat()
            val half = magnitude(i) * middle
            canvas.drawLine(x, middle - half, x, middle + half, paint)
        }
    }
}
