/*
 * Shows one Handle record as a row in the inquiries list and opens HandleDetailsActivity when the
 * row is tapped. onCreateViewHolder inflates the row layout. onBindViewHolder then fills in the
 * time, the matter name and the status text and color. It also subscribes to clicks on the row and
 * passes the item's id to the details screen under "business_id_key".
 */
package com.melvitia.smartyc.zw.inquiries.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.inquiries.activity.HandleDetailsActivity
import com.melvitia.smartyc.zw.inquiries.bean.Handle
import com.melvitia.smartyc.zw.inquiries.getStatus
import com.melvitia.smartyc.zw.inquiries.getStatusColor
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

class HandleItemViewBinder : ItemViewBinder<Handle, ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: Handle) {
            holder.itemView.run {
                val view = this

                findViewById<TextView>(R.id.time_tv).text = item.createdTime
                findViewById<TextView>(R.id.handling_matters_tv).text = item.businessName
                // The status text and the status color both come from orderStatus, through the
                // getStatus and getStatusColor extensions.
                findViewById<TextView>(R.id.current_status_tv).text = item.orderStatus.getStatus()
                findViewById<TextView>(R.id.current_status_tv).setTextColor(item.orderStatus.getStatusColor())

                // throttleFirst passes the first click in each one-second window and drops the
                // rest, so taps at 0 ms and 400 ms open the details screen only once.
                RxView
                    .clicks(holder.itemView)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // The row view's context builds the Intent and starts the activity, so
                        // `this` inside this block is that Context.
                        view.context.run {
                            val bundle = bundleOf(
                                "business_id_key" to item.id
                            )
                            val intent = Intent(this, HandleDetailsActivity::class.java)
                            // The extras are attached only when bundleOf returns a non-null
                            // bundle.
                            if (bundle != null) {
                                intent.putExtras(bundle)
                            }
                            startActivity(intent)
                        }
                    }

            }
    }


    /**
     * Passing false keeps the inflated view detached, and parent only supplies its layout params.
     * The list attaches the row itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.layout_inquiries_item, parent, false))
}
