/*
 * A dialog that shows layout_progressbar with a changeable label. setText with no argument
 * restores the loading string.
 */
package com.melvitia.smartyc.corelib.widget

import android.content.Context
import android.support.v7.app.AppCompatDialog
import android.widget.TextView
import com.melvitia.smartyc.corelib.R

class LoadingProgressBar(context: Context): AppCompatDialog(context) {

  init {
    setContentView(R.layout.layout_progressbar)
  }

  fun setText(text: String = context.getString(R.string.loading)) {
    // Works because init has already set the content view; the !! throws if the layout lacks this
    // TextView.
    findViewById<TextView>(R.id.progress_text_view)!!.let {
      it.text = text
    }
  }
}
