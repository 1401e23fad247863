/*
 * An EditText that toggles a clear icon in its right compound drawable slot. Focus changes and
 * text changes both recompute visibility from focus plus non-empty text, and a touch released
 * inside that slot empties the field. The icon is taken once in init, from the layout's right
 * drawable or the system close icon, and afterwards is only put into or taken out of the slot.
 */
package com.melvitia.smartyc.gz.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * An EditText with a clear button at its right end. The button shows while the field has focus
 * and holds text; tapping it empties the field.
 */
class CleanEdittext : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Nullable because the super constructor sets the text (and so calls onTextChanged) before
     * this class is initialised.
     */
    private var clearDrawable: Drawable? = null

    init {
        // A right drawable given in the layout is used as the button; otherwise the system one.
        clearDrawable = (compoundDrawables[2]
                ?: ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel))
                ?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
        // The icon starts hidden, which also removes a right drawable set in the layout until the
        // field has focus and text.
        setClearIconVisible(false)
    }

    private fun setClearIconVisible(visible: Boolean) {
        // The drawables on the other three sides are kept as they are.
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], if (visible) clearDrawable else null, drawables[3])
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        setClearIconVisible(focused && !text.isNullOrEmpty())
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (clearDrawable != null) setClearIconVisible(hasFocus() && !text.isNullOrEmpty())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A tap released over the button clears the text instead of moving the cursor.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null &&
                event.x >= width - totalPaddingRight && event.x <= width - paddingRight) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
