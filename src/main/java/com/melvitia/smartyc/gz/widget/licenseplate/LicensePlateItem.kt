/*
 * Represents one plate slot: a rectangle, optional text and an enabled flag, and it paints itself
 * on request. draw fills the slot white, then strokes a border whose colour depends on focus. An
 * unfocused, disabled slot gets a dashed border and a centred icon. Any text is drawn last,
 * centred in the rectangle. A single Paint is reused for every draw call, so each call resets the
 * paint settings it depends on.
 */
package com.melvitia.smartyc.gz.widget.licenseplate

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF

import com.lijieandroid.corelib.App
import com.lijieandroid.corelib.number.dpToPx
import com.lijieandroid.corelib.number.spToPx
import com.lijieandroid.corelib.number.toColor
import com.melvitia.smartyc.gz.R

class LicensePlateItem(
    var rect: RectF
) {
    var text: String? = null
    /**
     * This Paint is reused across calls, so style, colour and path effect are set again on every
     * draw.
     */
    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    var isEnable = true

    fun draw(canvas: Canvas, isFocus: Boolean) {
        paint.style = Paint.Style.FILL
        paint.color = R.color.colorWhite.toColor()
        canvas.drawRect(rect, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f.dpToPx()
        // Clears any dash left over from an earlier draw of a disabled slot.
        paint.pathEffect = null
        if (isFocus) {
            paint.color = R.color.colorPrimary.toColor()
        } else {
            if (isEnable) {
                paint.color = R.color.colorGrayLine.toColor()
            } else {
                paint.color = R.color.colorGrayLine.toColor()
                // Dashes and gaps are each 8 pixels long.
                paint.pathEffect = DashPathEffect(FloatArray(2) {
                    8f
                }, 0f)
                //绘制加号
                val bitmap = BitmapFactory.decodeResource(
                    App.context.resources,
                    R.drawable.service_city_park_tianjia
                )
                // Centres the bitmap: for a slot 100 wide and a bitmap 40 wide, it is drawn at
                // left + 30. The bitmap is decoded again on every draw.
                canvas.drawBitmap(
                    bitmap,
                    rect.left + (rect.right - rect.left - bitmap.width).div(2f),
                    rect.top + (rect.bottom - rect.top - bitmap.height).div(2f),
                    paint
                )
            }
        }
        canvas.drawRect(rect, paint)
        val text = this.text
        if (text != null) {
            paint.style = Paint.Style.FILL
            paint.color = R.color.colorBlack.toColor()
            paint.textSize = 16f.spToPx()
            val textWidth = paint.measureText(text)
            // Ascent is negative, so this difference is the full line height.
            val textHeight = paint.fontMetrics.descent - paint.fontMetrics.ascent
            // Baseline example: for a slot from 0 to 100 with a text height of 40, the baseline is
            // 100 - 30 = 70, minus a 2.5dp nudge upward.
            canvas.drawText(
                text,
                rect.left + (rect.right - rect.left - textWidth).div(2),
                rect.bottom - (rect.bottom - rect.top - textHeight).div(2)-2.5f.dpToPx(),
                paint
            )
        }
    }
}
