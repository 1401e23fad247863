/*
 * A Toolbar that shows its title in its own inflated TextView. The title setters and getTitle are
 * redirected to that view, and the subtitle setters are ignored.
 */
package com.melvitia.smartyc.corelib.widget

import android.content.Context
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.melvitia.smartyc.corelib.R

class ToolBar : Toolbar {

  /**
   * Assigned only in onFinishInflate, which runs when the view is inflated from XML. Title calls
   * made before that throw.
   */
  private lateinit var titleTextView: TextView

  val titleView: TextView
    get() = titleTextView

  constructor(context: Context?) : super(context)
  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  override fun onFinishInflate() {
    super.onFinishInflate()
    titleTextView = LayoutInflater.from(context).inflate(R.layout.layout_toolbar_title, this, false) as TextView
    addView(titleTextView)
    setNavigationIcon(android.R.color.transparent)
    // super is called so the built-in title is cleared rather than routed into the custom view.
    // This avoids a second title.
    super.setTitle("")
    super.setSubtitle("")
  }

  override fun setTitle(resId: Int) {
    titleTextView.setText(resId)
  }

  override fun setTitle(title: CharSequence?) {
    titleTextView.text = title
  }

  /**
   * Intentionally ignored, so no subtitle is ever shown.
   */
  override fun setSubtitle(resId: Int) {

  }

  override fun setSubtitle(subtitle: CharSequence?) {

  }

  override fun getTitle(): CharSequence? {
    return titleTextView.text
  }
}
