/*
 * Binds a Window row in a multi-type list: it shows the row's name and, on a click, opens a
 * consultation dialog and sets the question held in VideoAndIMActivity's shared static field.
 * Clicks are throttled and handled on the main thread, and governmentId, when present, is passed
 * on to the dialog.
 */
package com.melvitia.smartyc.gz.widget.matter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.zw.main.bean.Window
import com.melvitia.smartyc.zw.main.dialog.ConsultationDialog
import com.melvitia.smartyc.zw.vedioservice.VideoAndIMActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

/**
 * governmentId defaults to null, which makes clicks use the dialog constructor that takes only a
 * context.
 */
class MatterItemBinder(
        private val governmentId: String? = null
): ItemViewBinder<Window, ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.layout_matter_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Window) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.module_text_view).text = item.name
        // throttleFirst lets the first click in each one-second span through and drops the rest,
        // so a double tap 300 ms apart opens a single dialog.
        RxView.clicks(itemView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{
                    if (governmentId != null) {
                        ConsultationDialog(itemView.context, governmentId).show()
                    } else {
                        ConsultationDialog(itemView.context).show()
                    }
                    // getPosition gives the row's place in the adapter list: row 0 clears the
                    // shared question to an empty string, and any other row copies its name, while
                    // a null name leaves the previous question in place.
                    if (getPosition(holder) == 0) {
                        VideoAndIMActivity.question = ""
                    } else {
                        item.name?.let {
                            VideoAndIMActivity.question = it
                        }
                    }
                }
    }
}
