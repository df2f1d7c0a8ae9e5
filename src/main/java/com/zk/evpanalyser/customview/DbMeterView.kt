package com.zk.evpanalyser.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Shows a sound level in dB as a bar and a number, green up to 70 dB and red above. */
class DbMeterView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 40f }

    /** The level in dB, held between 0 and 100. */
    var currentSpeed = 0f
        set(value) {
            field = value.coerceIn(0f, MAX_DB)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        paint.color = if (currentSpeed > 70f) Color.RED else Color.rgb(76, 175, 80)
        canvas.drawRect(0f, 0f, width * currentSpeed / MAX_DB, height / 2f, paint)
        paint.color = Color.GRAY
        canvas.drawText("%.0f dB".format(currentSpeed), 0f, height - 10f, paint)
    }

    private companion object {
        const val MAX_DB = 100f
    }
}
