/*
 * Binds each Window to a row that shows its name and opens a ConsultationDialog when tapped. The
 * dialog gets governmentId only when that field is non-null at tap time, so a value assigned after
 * binding still reaches later taps.
 */
package com.melvitia.smartyc.zw.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.main.bean.Window
import com.melvitia.smartyc.zw.main.dialog.ConsultationDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

class BusinessItemBinder : ItemViewBinder<Window, ViewHolder>() {
    /**
     * This is read inside the click handler, not at bind time; null selects the single-argument
     * dialog constructor.
     */
    var governmentId: String? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.layout_all_business_item, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Window) {
        holder.apply {
            itemView.findViewById<TextView>(R.id.name_text_view).text = item.name
            // throttleFirst keeps the first tap and drops further taps for one second, so a quick
            // double tap opens one dialog instead of two.
            RxView.clicks(itemView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (governmentId != null) {
                        ConsultationDialog(itemView.context, governmentId!!).show()
                    } else{
                        ConsultationDialog(itemView.context).show()
                    }
                }
        }
    }
}
