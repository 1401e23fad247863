/*
 * A SmartRefreshLayout refresh header that plays a Lottie animation while the header is pulled
 * out. It cancels the animation once the pull offset drops back to zero.
 */
package com.melvitia.smartyc.corelib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.melvitia.smartyc.corelib.R
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.internal.InternalAbstract

/**
 * 自定义刷新头
 */
class LoadingHeader : InternalAbstract, RefreshHeader {

  /**
   * Wraps an already-built view as the header content. The view must contain loading_view.
   */
  constructor(wrapper: View) : super(wrapper)

  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  /**
   * 手指拖动或回弹时头部移动
   * @param percent 下拉的百分比 0-1 代表 0-100%，可以大于1
   * @param offset 下拉的偏移量
   * @param height 头部的高度
   * @param maxDragHeight 最大拖动高度
   */
  override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    super.onMoving(isDragging, percent, offset, height, maxDragHeight)
    // A percent of 0 or less means the header is fully hidden.
    if (percent > 0) {
      // Checking isAnimating keeps each move event from restarting the animation from its first
      // frame.
      if (!view.findViewById<LottieAnimationView>(R.id.loading_view).isAnimating)
        view.findViewById<LottieAnimationView>(R.id.loading_view).playAnimation()
    } else {
      view.findViewById<LottieAnimationView>(R.id.loading_view).cancelAnimation()
    }
  }

  /**
   * 不支持水平拖动
   */
  override fun isSupportHorizontalDrag(): Boolean {
    // The header reacts only to vertical pulls.
    return false
  }
}
