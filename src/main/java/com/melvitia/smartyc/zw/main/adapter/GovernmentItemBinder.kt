/*
 * Renders Module rows as a single-selection list. The row at selectorPosition is drawn white with
 * its mark visible, and all others are drawn gray with the mark hidden. Tapping a row stores its
 * position and redraws every row. Binding the selected row calls onSelected with its Module, so
 * the callback fires on each redraw of that row, not only after a tap.
 */
package com.melvitia.smartyc.zw.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.invisible
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.main.bean.Module
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

/**
 * onSelected runs from onBindViewHolder, so it repeats whenever the selected row is rebound, for
 * example on scrolling or after any notifyDataSetChanged.
 */
class GovernmentItemBinder(val onSelected: (Module) -> Unit) : ItemViewBinder<Module, ViewHolder>() {

    /**
     * This is the adapter position of the highlighted row. It defaults to 0, so the first row
     * starts selected, and assigning it refreshes the whole list.
     */
    var selectorPosition = 0
        set(value) {
            field = value
            adapter.notifyDataSetChanged()
        }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.layout_government_item, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Module) {
        holder.apply {
            // getPosition is read at bind time, so a recycled holder is compared using its new
            // position.
            if (selectorPosition == getPosition(holder)) {
                itemView.setBackgroundResource(R.color.colorWhite)
                itemView.findViewById<ImageView>(R.id.mark_image_view).visible()
                onSelected(item)
            } else {
                itemView.setBackgroundResource(R.color.colorBackgroundGray)
                itemView.findViewById<ImageView>(R.id.mark_image_view).invisible()
            }

            itemView.findViewById<TextView>(R.id.name_text_view).text = item.name
            RxView.clicks(itemView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Tapping row 3 sets selectorPosition to 3, so on the next bind row 3 turns
                    // white and calls onSelected while the previous row turns gray.
                    selectorPosition = getPosition(holder)
                    adapter.notifyDataSetChanged()
                }
        }
    }
}
