/*
 * Draws four-character captcha bitmaps from one shared instance. Each createBitmap replaces the
 * code, draws each character with a random color, weight, skew and offset, and then draws three
 * random lines over them. Because every caller uses the same instance, the code to check against
 * is whatever the latest createBitmap drew.
 */
package com.melvitia.smartyc.gz.login.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.util.Random

/**
 * Draws a local image captcha. Each createBitmap() picks a new random code, and [code] then holds
 * the text of the image just drawn.
 */
class RandomValidationCode private constructor() {

    companion object {
        /** Letters and digits that are easy to tell apart (no 0/O, 1/I/l). */
        private const val CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ"
        private const val CODE_LENGTH = 4
        private const val LINE_COUNT = 3
        private const val WIDTH = 240
        private const val HEIGHT = 80
        private const val FONT_SIZE = 56f
        private const val PADDING_LEFT = 20
        private const val CHAR_WIDTH = 52

        private val singleton: RandomValidationCode by lazy { RandomValidationCode() }

        @JvmStatic
        fun getInstance(): RandomValidationCode = singleton
    }

    private val random = Random()

    /**
     * The text of the last drawn image; empty before the first createBitmap().
     */
    var code: String = ""
        private set

    fun createBitmap(): Bitmap {
        code = createCode()
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = FONT_SIZE
        // For example, at index 3 x is 20 + 156 + 0..9, so 176..185. The baseline y is 40 + about
        // 18.7, then shifted by -6..5, so it falls between about 52.7 and 63.7 inside the 80-pixel
        // height.
        code.forEachIndexed { index, char ->
            paint.color = randomColor()
            paint.isFakeBoldText = random.nextBoolean()
            // nextInt(11) gives 0..10, so the skew runs from -0.5 to 0.5 in steps of 0.1.
            paint.textSkewX = (random.nextInt(11) - 5) / 10f
            val x = PADDING_LEFT + index * CHAR_WIDTH + random.nextInt(10)
            val y = HEIGHT / 2 + FONT_SIZE / 3 + random.nextInt(12) - 6
            canvas.drawText(char.toString(), x.toFloat(), y, paint)
        }
        paint.strokeWidth = 3f
        // The lines are drawn after the text, so they cross the characters.
        repeat(LINE_COUNT) {
            paint.color = randomColor()
            canvas.drawLine(random.nextInt(WIDTH).toFloat(), random.nextInt(HEIGHT).toFloat(),
                    random.nextInt(WIDTH).toFloat(), random.nextInt(HEIGHT).toFloat(), paint)
        }
        return bitmap
    }

    private fun createCode(): String {
        val builder = StringBuilder()
        // Each of the four characters is drawn independently from CHARS, so repeats are possible.
        repeat(CODE_LENGTH) { builder.append(CHARS[random.nextInt(CHARS.length)]) }
        return builder.toString()
    }

    /** Dark enough to read on the light background. */
    private fun randomColor() = Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160))
}
