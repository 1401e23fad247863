/*
 * Shows each Order as a list row for a MultiType adapter and opens its detail screen when tapped.
 * onCreateViewHolder inflates the row layout. onBindViewHolder fills the name, status, time and
 * price views from the Order. It then subscribes to row clicks, which pass the order number to
 * OrderDetailsActivity as intent extras.
 */
package com.melvitia.smartyc.gz.personal.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.personal.activity.OrderDetailsActivity
import com.melvitia.smartyc.gz.personal.bean.Order
import com.melvitia.smartyc.gz.personal.bean.getStatus

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import me.drakeet.multitype.ItemViewBinder

class OrderItemViewBinder : ItemViewBinder<Order, ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // Inflating with attachToRoot false keeps the parent's layout params but leaves attaching
        // the row to the list itself.
        val view = inflater.inflate(R.layout.layout_order_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Order) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.name_text_view).text = item.body
            findViewById<TextView>(R.id.status_text_view).text = item.getStatus()
            findViewById<TextView>(R.id.time_text_view).text = item.time
            // Formats to two decimals in the default locale, so a totalFee of "12.5" shows as
            // ¥12.50.
            findViewById<TextView>(R.id.price_text_view).text =
                "\u00a5${String.format("%.2f", item.totalFee?.toFloatOrNull())}"
            // Only the first click in each one-second window gets through, so a quick double tap
            // opens one detail screen.
            RxView.clicks(this)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Open the order details screen for the clicked order
                    val bundle = bundleOf("order_num_key" to item.orderNum)
                    val intent = Intent(context, OrderDetailsActivity::class.java)
                    // Without a bundle the activity still starts, just with no order number.
                    if (bundle != null) {
                        intent.putExtras(bundle)
                    }
                    context.startActivity(intent)
                }
        }
    }
}
