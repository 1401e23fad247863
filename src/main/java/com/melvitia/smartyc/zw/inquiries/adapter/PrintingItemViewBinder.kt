/*
 * Shows one Handle record as a row in the printing list and opens PrintingDetailsActivity on tap,
 * passing the item's id under "business_id_key". It uses the same row layout as
 * HandleItemViewBinder. Unlike that binder, it allows a null orderStatus and falls back to an
 * empty status text and the accent color.
 */
package com.melvitia.smartyc.zw.inquiries.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.number.toColor
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.inquiries.activity.PrintingDetailsActivity
import com.melvitia.smartyc.zw.inquiries.bean.Handle
import com.melvitia.smartyc.zw.inquiries.getStatus
import com.melvitia.smartyc.zw.inquiries.getStatusColor
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

class PrintingItemViewBinder : ItemViewBinder<Handle, ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: Handle) {
            holder.itemView.run {
                val view = this

                findViewById<TextView>(R.id.time_tv).text = item.createdTime
                findViewById<TextView>(R.id.handling_matters_tv).text = item.businessName
                // A null orderStatus shows an empty status instead of calling getStatus.
                findViewById<TextView>(R.id.current_status_tv).text = item.orderStatus?.getStatus() ?: ""
                // A null orderStatus colors the status with colorAccent, turned into a color value
                // by toColor.
                findViewById<TextView>(R.id.current_status_tv).setTextColor(item.orderStatus?.getStatusColor()
                        ?: R.color.colorAccent.toColor())

                // Clicks are throttled to the first one per second, so a quick double tap starts
                // only one details activity.
                RxView
                    .clicks(holder.itemView)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        view.context.run {
                            val bundle = bundleOf(
                                "business_id_key" to item.id
                            )
                            // The Intent is built with the row view's context, and that context
                            // starts the activity.
                            val intent = Intent(this, PrintingDetailsActivity::class.java)
                            if (bundle != null) {
                                intent.putExtras(bundle)
                            }
                            startActivity(intent)
                        }
                    }

            }
    }


    /**
     * The layout is shared with HandleItemViewBinder, so both binders fill the same view ids.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.layout_inquiries_item, parent, false))
}
