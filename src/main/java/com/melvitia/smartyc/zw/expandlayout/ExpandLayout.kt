/*
 * A vertical layout of a content TextView and a toggle TextView, where collapsing is decided
 * during measure. setText stores the text, the state and the listener, sets needRelayout and
 * requests layout. The next onMeasure measures the full text, then caps it and shows the toggle
 * only when the text runs past the limit. A tap on the toggle only calls the listener.
 */
package com.melvitia.smartyc.zw.expandlayout

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A text that shows at most [COLLAPSED_LINES] lines while closed, with a "全文"/"收起" toggle below it
 * when the text is longer than that. The layout does not keep the open state itself: a tap on the
 * toggle calls [OnExpandListener.expandChange], and the owner calls [setText] again with the new state.
 */
class ExpandLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnExpandListener {
        fun expandChange()
    }

    private val contentView = TextView(context)
    private val toggleView = TextView(context)
    private var isOpen = false
    private var listener: OnExpandListener? = null
    /** setText asked for a new measure of the line count. */
    private var needRelayout = false

    init {
        orientation = VERTICAL
        contentView.setTextColor(Color.parseColor("#333333"))
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        contentView.ellipsize = TextUtils.TruncateAt.END
        toggleView.setTextColor(Color.parseColor("#5C70AB"))
        toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        toggleView.setPadding(0, (4 * resources.displayMetrics.density).toInt(), 0, 0)
        toggleView.visibility = View.GONE
        toggleView.setOnClickListener { listener?.expandChange() }
        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(toggleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setText(text: String, isOpen: Boolean, listener: OnExpandListener) {
        this.isOpen = isOpen
        this.listener = listener
        // The line count depends on the width, so it is learned in onMeasure rather than here.
        needRelayout = true
        contentView.text = text
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // While needRelayout is false, later measures reuse the maxLines and toggle state left by
        // the last decision. A GONE layout keeps the flag set until it is measured while visible.
        if (!needRelayout || visibility == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        needRelayout = false
        // Measure the whole text first to learn its line count at this width.
        toggleView.visibility = View.GONE
        contentView.maxLines = Int.MAX_VALUE
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // At four lines or fewer, the full text shows and the toggle stays hidden, whatever isOpen
        // says.
        if (contentView.lineCount <= COLLAPSED_LINES) return

        // For example, a six-line text shows four lines and "全文" when closed, and six lines and
        // "收起" when open. The second measure takes in the toggle and the new cap.
        if (!isOpen) contentView.maxLines = COLLAPSED_LINES
        toggleView.text = if (isOpen) "收起" else "全文"
        toggleView.visibility = View.VISIBLE
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        const val COLLAPSED_LINES = 4
    }
}
