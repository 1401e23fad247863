/*
 * A KeyboardView whose action listener turns each key press into one of the two callbacks of the
 * listener set through setIOnKeyboardListener. Without a listener, presses are dropped.
 */
package com.melvitia.smartyc.gz.widget

import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.util.AttributeSet

/**
 * On-screen keyboard for plate numbers: the delete key reports a delete, any other key inserts
 * its label.
 */
class XKeyboardView : KeyboardView {

    interface IOnKeyboardListener {
        fun onInsertKeyEvent(text: String)
        fun onDeleteKeyEvent()
    }

    private var listener: IOnKeyboardListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // No key preview popup appears while a key is pressed.
        isPreviewEnabled = false
        onKeyboardActionListener = object : OnKeyboardActionListener {
            override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
                if (primaryCode == Keyboard.KEYCODE_DELETE) {
                    listener?.onDeleteKeyEvent()
                } else {
                    // Finds the key whose first code is the pressed code and sends its label, so a
                    // key can insert text other than a single character. If no key matches or the
                    // key has no label, the code itself becomes a char; for example, 65 gives "A".
                    val label = keyboard?.keys?.firstOrNull { it.codes.firstOrNull() == primaryCode }?.label
                    listener?.onInsertKeyEvent(label?.toString() ?: primaryCode.toChar().toString())
                }
            }

            override fun onPress(primaryCode: Int) {}
            override fun onRelease(primaryCode: Int) {}
            override fun onText(text: CharSequence?) {}
            override fun swipeLeft() {}
            override fun swipeRight() {}
            override fun swipeDown() {}
            override fun swipeUp() {}
        }
    }

    fun setIOnKeyboardListener(listener: IOnKeyboardListener) {
        this.listener = listener
    }
}
