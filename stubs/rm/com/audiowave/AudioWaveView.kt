package rm.com.audiowave

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs

/**
 * Stand-in for the audiowave library's view (not served): draws a file's bytes as chunks, the
 * played part (progress, in percent) in green and the rest in grey.
 */
class AudioWaveView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var progress = 0f
        set(value) {
            field = value.coerceIn(0f, 100f)
            invalidate()
        }

    /** One byte a chunk: the loudest byte of its slice of the raw data. */
    var scaledData = ByteArray(0)
        set(value) {
            field = value
            invalidate()
        }

    fun setRawData(raw: ByteArray) {
        val chunks = minOf(CHUNKS, raw.size)
        scaledData = ByteArray(chunks) { i ->
            val from = (raw.size.toLong() * i / chunks).toInt()
            val to = (raw.size.toLong() * (i + 1) / chunks).toInt()
            (from until to).maxOf { abs(raw[it].toInt()) }.coerceAtMost(127).toByte()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val chunkWidth = width.toFloat() / maxOf(scaledData.size, 1)
        scaledData.forEachIndexed { i, b ->
            paint.color = if (i * 100f / scaledData.size < progress) Color.rgb(76, 175, 80) else Color.GRAY
            val chunkHeight = height * maxOf(b.toInt(), 4) / 127f
            canvas.drawRect(i * chunkWidth + 1, (height - chunkHeight) / 2,
                (i + 1) * chunkWidth - 1, (height + chunkHeight) / 2, paint)
        }
    }

    private companion object {
        const val CHUNKS = 100
    }
}
