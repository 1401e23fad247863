/*
 * Wraps a non-cancelable Dialog around one of two inflated layouts, chosen by Type, and fills in
 * the title, content and button labels through setters that return the same instance for chaining.
 * From construction, each button in the layout dismisses the dialog, handling at most one click
 * per second on the main thread. setCancel and setConfirm can add a callback that runs before that
 * dismissal. Call show() last, after the views are filled in.
 */
package com.melvitia.smartyc.corelib.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.corelib.R
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class CommonDialog(type: Type, context: Context) {
    var dialog: Dialog
    /**
     * Inflated with a null parent, so the view has no layout params of its own; init gives it
     * MATCH_PARENT params when setting it as the dialog content.
     */
    private val layoutView = when (type) {
        Type.COMMON -> {
            LayoutInflater.from(context).inflate(R.layout.layout_common_dialog, null, false)
        }
        Type.ERROR -> {
            LayoutInflater.from(context).inflate(R.layout.layout_common_error_dialog, null, false)
        }
    }

    init {
        dialog = Dialog(context).apply {
            // The back key cannot cancel it, so the button handlers or a direct dismiss() are what
            // close it.
            setCancelable(false)
            setContentView(layoutView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        // Default handler, so the cancel button closes the dialog even if setCancel is never
        // called; `?.let` skips layouts without this button.
        layoutView.findViewById<TextView>(R.id.cancel_button)?.let {
            RxView.clicks(it).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                dialog.dismiss()
            }
        }

        layoutView.findViewById<TextView>(R.id.confirm_button)?.let {
            RxView.clicks(it).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                dialog.dismiss()
            }
        }
    }

    fun setTitle(title: String): CommonDialog {
        // Unlike the buttons, this is not null-checked, so the chosen layout must contain
        // title_text_view.
        layoutView.findViewById<View>(R.id.title_text_view).visible()
        (layoutView.findViewById<View>(R.id.title_text_view) as TextView).text = title
        return this
    }

    fun setContent(content: String): CommonDialog {
        // The chosen layout must contain content_text_view, since this lookup is not null-checked
        // either.
        layoutView.findViewById<View>(R.id.content_text_view).visible()
        (layoutView.findViewById<View>(R.id.content_text_view) as TextView).text = content
        return this
    }

    // Without a callback (or without the button) the dialog is dismissed right away.
    fun setCancel(cancel: String, next: ((View) -> Unit)?): CommonDialog {
        val view = layoutView.findViewById<TextView>(R.id.cancel_button)
        view?.text = cancel
        next?.let {
            view?.let { button ->
                RxView.clicks(button).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    next(button)
                    dialog.dismiss()
                }
            }
        } ?: dialog.dismiss()
        return this
    }

    // Without a callback (or without the button) the dialog is dismissed right away.
    fun setConfirm(confirm: String, next: ((View) -> Unit)?): CommonDialog {
        val view = layoutView.findViewById<TextView>(R.id.confirm_button)
        view?.text = confirm
        next?.let {
            view?.let { button ->
                RxView.clicks(button).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    next(button)
                    dialog.dismiss()
                }
            }
        } ?: dialog.dismiss()
        return this
    }

    fun show(): CommonDialog {
        // Calling show() again while the dialog is on screen does nothing.
        if (!dialog.isShowing)
            dialog.show()
        return this
    }

    enum class Type {
        COMMON, ERROR
    }
}
