/*
 * Keeps a sliding window of amplitudes, as many as fit the width at one line per LINE_STEP pixels,
 * and draws it right-aligned so older lines move left as new ones arrive. addAmplitude only
 * stores; the line shows at the view's next redraw, while clear redraws at once.
 */
package com.zk.evpanalyser.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Draws the latest amplitudes (0 to 32767, as MediaRecorder gives them) as vertical lines about
 * the middle, the newest at the right.
 */
class RecorderVisualizerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val amplitudes = ArrayList<Float>()
    private val paint = Paint().apply {
        color = Color.rgb(76, 175, 80)
        strokeWidth = LINE_WIDTH
    }

    fun addAmplitude(amplitude: Float) {
        amplitudes.add(amplitude)
        // A 300 px wide view keeps 60 lines. Before layout, width is 0, so each added amplitude is
        // dropped at once.
        if (amplitudes.size > width / LINE_STEP) amplitudes.removeAt(0)
    }

    fun clear() {
        amplitudes.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val middle = height / 2f
        // The newest line, at index size-1, sits LINE_STEP px in from the right edge; each older
        // one is LINE_STEP px further left.
        amplitudes.forEachIndexed { i, amplitude ->
            val x = width - (amplitudes.size - i) * LINE_STEP
            // At least 1 px each side, so silence still shows as a short line; amplitude 16384 on
            // a 200 px high view gives about 50 px each side.
            val half = maxOf(amplitude / MAX_AMPLITUDE * middle, 1f)
            canvas.drawLine(x, middle - half, x, middle + half, paint)
        }
    }

    private companion object {
        const val LINE_WIDTH = 3f
        const val LINE_STEP = 5f
        const val MAX_AMPLITUDE = 32767f
    }
}
