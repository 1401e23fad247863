/*
 * Binds String items into single TextView rows for a MultiType adapter, optionally acting as a
 * single-choice list. When checkable, the row at selectedPosition is drawn in the primary color
 * and the others in black. A click moves the selection, reports it and redraws the whole list.
 * When not checkable, clicks only report the item and position. Long clicks go to itemLongClick in
 * both modes. Callbacks are read only in onBindViewHolder, so set them before rows are bound.
 */
package com.melvitia.smartyc.corelib.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.number.toColor
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.corelib.R
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

/**
 * With the defaults, the first row starts out highlighted.
 */
class CommonStringItemBinder(var checkable: Boolean = true,
                             var selectedPosition: Int = 0
) : ItemViewBinder<String, ViewHolder>() {
    var itemCheck: ((String, Int) -> Unit)? = null
    var itemLongClick: ((String, Int) -> Unit)? = null
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.layout_common_string_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        // The cast requires the root of layout_common_string_item to be a TextView.
        with(holder.itemView as TextView) {
            text = item
            if (checkable) {
                if (getPosition(holder) == selectedPosition) {
                    setTextColor(R.color.colorPrimary.toColor())
                } else {
                    setTextColor(R.color.colorBlack.toColor())
                }
                itemCheck?.let { check ->
                    RxView.clicks(this).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        // The position is read at click time, not at bind time. For example,
                        // tapping row 3 sets selectedPosition to 3, and the full refresh then
                        // recolors row 3 primary and the old row black.
                        selectedPosition = getPosition(holder)
                        check(item, getPosition(holder))
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            if (!checkable) itemCheck?.let { check ->
                RxView.clicks(this).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    check(item, getPosition(holder))
                }
            }
            itemLongClick?.let { longClick ->
                RxView.longClicks(this).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    longClick(item, getPosition(holder))
                }
            }

        }
    }
}
