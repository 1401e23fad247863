/*
 * Draws eight square slots in one row and tracks which slot receives the next character. onMeasure
 * lays the slots out from the available width, leaving an extra gap after the second slot. setText
 * and delete edit the slot at currentIndex and move that index, and onDraw paints the focused slot
 * last. Slot 7 starts disabled, and a touch release enables it. getText joins the filled slots,
 * adding a separator after slot 1. The enclosing layout reads currentIndex to choose which
 * keyboard to show.
 */
package com.melvitia.smartyc.gz.widget.licenseplate

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.lijieandroid.corelib.number.dpToPx

class LicensePlateEntryView : View {
    private val itemList = mutableListOf<LicensePlateItem>()
    /**
     * Ranges from 0 to 7 and is the index into itemList. setText and delete need onMeasure to have
     * filled itemList first.
     */
    var currentIndex = 0
    /**
     * Extra gap, in pixels, inserted between slot 1 and slot 2.
     */
    private var spaceWidth = 8f.dpToPx()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: with a width of 808px and a gap of 8px, cellSize is (808 - 8) / 8 = 100. Slots
        // 0 and 1 then start at x 0 and 100, and slot 2 starts at 208.
        val cellSize =
            (getDefaultSize(suggestedMinimumWidth, widthMeasureSpec) - spaceWidth).div(8f)
        // Rebuilt on every measure pass; entered text and slot 7's enabled state carry over.
        val old = itemList.toList()
        itemList.clear()
        for (i in 0..7) {
            val rect = RectF().apply {
                top = 0f
                bottom = cellSize
                left = if (i < 2) {
                    i.toFloat() * cellSize
                } else {
                    i.toFloat() * cellSize + spaceWidth
                }
                right = left + cellSize
            }
            val item = LicensePlateItem(rect).apply {
                // The default matters only on the first pass, when getOrNull returns null; later
                // passes copy the old slot's text and enabled flag over it.
                isEnable = if (i == 7) {
                    false
                } else {
                    true
                }
                old.getOrNull(i)?.let { text = it.text; isEnable = it.isEnable }
            }
            itemList.add(item)
        }
        // Height equals cellSize, so each slot is square.
        setMeasuredDimension(
            (spaceWidth + cellSize * 8).toInt(),
            cellSize.toInt()
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Neighbouring rectangles share edges, so the focused slot is drawn in a second pass to
        // keep its highlighted border on top.
        itemList.forEachIndexed { index, licensePlateItem ->
            if (index != currentIndex) {
                licensePlateItem.draw(canvas, false)
            }
        }
        itemList.forEachIndexed { index, licensePlateItem ->
            if (index == currentIndex) {
                licensePlateItem.draw(canvas, true)
            }
        }
    }

    fun setText(text: String) {
        itemList[currentIndex].text = text
        invalidate()
        // At slot 7 the index stops moving, so further keys overwrite slot 7. When slot 7 is still
        // disabled, the index steps back to 6, and the next key overwrites slot 6 instead.
        if (currentIndex != 7) {
            currentIndex += 1
            if (!itemList[currentIndex].isEnable) {
                currentIndex -= 1
            }
        }
    }

    /**
     * Clears the last typed character: from an empty slot (the next one to fill) it steps back
     * first; at slot 0 it stays put.
     */
    fun delete() {
        if (itemList[currentIndex].text == null && currentIndex != 0) {
            currentIndex -= 1
        }
        itemList[currentIndex].text = null
        invalidate()
    }

    fun getText(): String {
        val builder = StringBuilder()
        // Empty slots are skipped. For example, slots "A", "B", "C" give "AB·C". If slot 1 is
        // empty, no separator is added.
        itemList.forEachIndexed { index, item ->
            if (item.text != null) {
                if (index == 1) {
                    builder.append(item.text + "·")
                } else {
                    builder.append(item.text)
                }
            }
        }
        return builder.toString()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only a release counts. While slot 7 is disabled, a release with x past its left edge
        // enables it (top is always 0).
        if (event.action == MotionEvent.ACTION_UP) {
            val item = itemList[7]
            if (item.isEnable) {
                return super.onTouchEvent(event)
            } else {
                if (event.x > item.rect.left && event.x > item.rect.top) {
                    item.isEnable = true
                    // If slot 6 is filled, setText had been holding the index at 6, so focus moves
                    // to the newly enabled slot 7. If slot 6 is empty, focus stays where it is.
                    if (currentIndex == 6) {
                        //如果是第6位移动到能源新汽车位置
                        val text = itemList[currentIndex].text
                        if (text != null && text.isNotEmpty()) {
                            currentIndex += 1
                        }
                    }
                    invalidate()
                }
            }
        }
        // Every event still goes to the default View handling, whether or not slot 7 changed.
        return super.onTouchEvent(event)
    }
}
