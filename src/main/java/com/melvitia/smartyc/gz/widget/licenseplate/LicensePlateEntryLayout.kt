/*
 * Pairs an inflated plate entry view with a custom keyboard view and keeps the two in step. When
 * inflation finishes, it shows the keyboard, loads the provice layout, and routes every key event
 * to the entry view. After each insert or delete, the keyboard layout is chosen from the entry
 * view's currentIndex: slot 0 gets provice and any later slot gets qwerty. The text property reads
 * the assembled string back from the entry view, so it only works once onFinishInflate has added
 * that view to this layout.
 */
package com.melvitia.smartyc.gz.widget.licenseplate

import android.content.Context
import android.inputmethodservice.Keyboard
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.widget.XKeyboardView

class LicensePlateEntryLayout : FrameLayout {

    /**
     * Looks up the entry view on every read, so it depends on the child layout already having been
     * inflated into this frame.
     */
    val text: String
        get() = findViewById<LicensePlateEntryView>(R.id.entry_view).getText()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Passing this with attachToRoot true adds the layout's children straight into this
        // FrameLayout, which is why the findViewById calls below can find the entry view and
        // keyboard.
        LayoutInflater.from(context)
            .inflate(R.layout.layout_license_plate_entry, this, true)
        findViewById<XKeyboardView>(R.id.view_keyboard).apply {
            visible()
        }
        findViewById<XKeyboardView>(R.id.view_keyboard).apply {
            // The entry view's currentIndex starts at 0, so the first keyboard shown must be the
            // one for slot 0.
            setKeyboard(Keyboard(this@LicensePlateEntryLayout.context, R.xml.provice))
        }
        // Province keyboard for the first slot, letters and digits afterwards
        findViewById<XKeyboardView>(R.id.view_keyboard)
            .setIOnKeyboardListener(object : XKeyboardView.IOnKeyboardListener {
                override fun onInsertKeyEvent(text: String) {
                    findViewById<LicensePlateEntryView>(R.id.entry_view).setText(text)
                    // This check runs after setText has already moved the index: typing the first
                    // character moves it to 1 and switches to qwerty, while typing at slot 7
                    // leaves it at 7 and keeps qwerty.
                    if (findViewById<LicensePlateEntryView>(R.id.entry_view).currentIndex > 0) {
                        findViewById<XKeyboardView>(R.id.view_keyboard).setKeyboard(
                            Keyboard(
                                context,
                                R.xml.qwerty
                            )
                        )
                    } else {
                        findViewById<XKeyboardView>(R.id.view_keyboard).setKeyboard(
                            Keyboard(
                                context,
                                R.xml.provice
                            )
                        )
                    }
                }

                override fun onDeleteKeyEvent() {
                    findViewById<LicensePlateEntryView>(R.id.entry_view).delete()
                    // Deleting back to slot 0 restores provice, so the first slot always gets the
                    // keyboard it started with.
                    if (findViewById<LicensePlateEntryView>(R.id.entry_view).currentIndex > 0) {
                        findViewById<XKeyboardView>(R.id.view_keyboard).setKeyboard(
                            Keyboard(
                                context,
                                R.xml.qwerty
                            )
                        )
                    } else {
                        findViewById<XKeyboardView>(R.id.view_keyboard).setKeyboard(
                            Keyboard(
                                context,
                                R.xml.provice
                            )
                        )
                    }
                }
            })
    }
}
