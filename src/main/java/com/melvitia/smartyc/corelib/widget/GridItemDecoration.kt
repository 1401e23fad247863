/*
 * Adds 1px gaps and gray divider lines between the cells of a two-column RecyclerView grid,
 * leaving the outer border bare. Even adapter positions are the left column and odd ones the
 * right. getItemOffsets reserves the gaps, and onDraw draws lines into them using the same branch
 * logic. The two methods must stay in step.
 */
package com.melvitia.smartyc.corelib.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lijieandroid.corelib.number.toColor
import com.melvitia.smartyc.corelib.R

/**
 * 两列网格布局分割线配置
 *
 * 只在 item 之间画分割线，像 Excel 表格一样，最外圈不画
 */
class GridItemDecoration : RecyclerView.ItemDecoration() {

  /**
   * Reused on every draw and reconfigured at the start of each onDraw call.
   */
  private val paint: Paint = Paint()

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    super.getItemOffsets(outRect, view, parent, state)
    val childAdapterPosition = parent.getChildAdapterPosition(view)
    // The !! throws if no adapter is attached.
    val itemCount = parent.adapter!!.itemCount

    // Left column. Its right gap separates it from its right-hand neighbour.
    if (childAdapterPosition % 2 == 0) {
      if (itemCount % 2 == 0) {

//				偶数
        if (childAdapterPosition == itemCount - 2)
          // Example: with 6 items, position 4 is the left cell of the last row, so it gets a right
          // gap but no bottom gap.
          outRect.set(0, 0, 1, 0)
        else
          outRect.set(0, 0, 1, 1)
      } else {
        // With an odd count such as 5, position 4 sits alone in the last row and gets no offset,
        // while position 2 gets both gaps.
        if (childAdapterPosition != itemCount - 1)
          outRect.set(0, 0, 1, 1)
      }
    } else {
      // Right column: a bottom gap unless it is the very last item.
      if (childAdapterPosition != itemCount - 1)
        outRect.set(0, 0, 0, 1)
    }
  }

  override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    super.onDraw(c, parent, state)
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = 1f
    paint.color = R.color.colorGrayLine.toColor()
    val childCount = parent.childCount
    val itemCount = parent.adapter!!.itemCount
    // Only attached, visible children are iterated, not the whole adapter.
    for (i in 0 until childCount) {
      val child = parent.getChildAt(i)
      val childAdapterPosition = parent.getChildAdapterPosition(child)
      if (childAdapterPosition % 2 == 0) {
        if (itemCount % 2 == 0) {
          //				偶数
          if (childAdapterPosition == itemCount - 2) {
            // The x of right + 1 places the line inside the 1px gap reserved by getItemOffsets.
            c.drawLine((child.right + 1).toFloat(), child.top.toFloat(), (child.right + 1).toFloat(), child.bottom.toFloat(), paint)
          } else {
            c.drawLine((child.right + 1).toFloat(), child.top.toFloat(), (child.right + 1).toFloat(), child.bottom.toFloat(), paint)
            c.drawLine(child.left.toFloat(), (child.bottom + 1).toFloat(), child.right.toFloat(), (child.bottom + 1).toFloat(), paint)
          }
        } else {
          if (childAdapterPosition != itemCount - 1) {
            c.drawLine((child.right + 1).toFloat(), child.top.toFloat(), (child.right + 1).toFloat(), child.bottom.toFloat(), paint)
            c.drawLine(child.left.toFloat(), (child.bottom + 1).toFloat(), child.right.toFloat(), (child.bottom + 1).toFloat(), paint)
          }
        }
      } else {
        if (childAdapterPosition != itemCount - 1) {
          c.drawLine(child.left.toFloat(), (child.bottom + 1).toFloat(), child.right.toFloat(), (child.bottom + 1).toFloat(), paint)
        }
      }
    }
  }
}
