package ak.sh.ay.musicwave

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Stand-in for the MusicWave library's view (not served): draws the latest captured waveform, bytes
 * of unsigned 8-bit PCM as the Visualizer hands them, as one line across the view.
 */
class MusicWave(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var bytes = ByteArray(0)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.CYAN
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }

    fun updateVisualizer(bytes: ByteArray) {
        this.bytes = bytes
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val path = Path()
        bytes.forEachIndexed { i, b ->
            val x = width * i / bytes.size.toFloat()
            val y = height / 2f + ((b.toInt() and 0xff) - 128) * height / 256f
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, paint)
    }
}
