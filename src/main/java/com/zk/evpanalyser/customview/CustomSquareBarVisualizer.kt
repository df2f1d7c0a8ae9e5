/*
 * Stacks squares upward from the bottom edge in density equal cells, each square shrunk by gap on
 * its right and bottom.
 */
package com.zk.evpanalyser.customview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

/** Draws the waveform as [density] bars, each a stack of squares as high as its sample swings. */
class CustomSquareBarVisualizer(context: Context, attrs: AttributeSet?) : BarVisualizerView(context, attrs) {
    private var density = 50
    private var gap = 2

    fun setDensity(density: Float) {
        // Kept at 1 or more, since onDraw divides both the width and the sample count by it.
        this.density = density.toInt().coerceAtLeast(1)
        invalidate()
    }

    fun setGap(gap: Int) {
        this.gap = gap
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val side = width.toFloat() / density
        if (bytes.isEmpty() || side <= gap) return
        for (i in 0 until density) {
            // Bar i reads sample i*size/density. On a 400 by 400 view with density 50, cells are 8
            // px, bar 1 reads sample 20 of 1024, and magnitude 0.5 gives 200/8 = 25 squares.
            val squares = (magnitude(i * bytes.size / density) * height / side).toInt()
            for (j in 1..squares) {
                val top = height - j * side
                canvas.drawRect(i * side, top, (i + 1) * side - gap, top + side - gap, paint)
            }
        }
    }
}
