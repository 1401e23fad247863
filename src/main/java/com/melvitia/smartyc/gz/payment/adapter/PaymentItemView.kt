/*
 * Renders any PaymentItem as a tappable text row and leaves only the tapped item selected. Binding
 * shows desc() and the item's selected flag. A tap clears the flag on every PaymentItem in the
 * adapter, marks this item, redraws the list and posts the item on RxBus. The subclasses reuse
 * this layout and behaviour.
 */
package com.melvitia.smartyc.gz.payment.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.corelib.MESSAGE_PAYMENT_ITEM
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.payment.bean.PaymentItem
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.layout_payment_item.view.*
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

open class PaymentItemView<T : PaymentItem> : ItemViewBinder<T, ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.layout_payment_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: T) {
        holder.itemView.apply {
            payment_text_view.text = item.desc()
            payment_text_view.isSelected = item.isSelected
            // Only the first tap in each one-second window gets through, so a quick double tap
            // posts one message.
            RxView.clicks(payment_text_view)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Clearing every row first leaves the tapped item as the only selected one.
                    cleanSelected()
                    item.isSelected = true
                    // This is a full refresh, so every row rebinds and shows its new isSelected
                    // state.
                    adapter.notifyDataSetChanged()
                    // Tag 2 announces the newly selected payment item
                    RxBus.post(Message(MESSAGE_PAYMENT_ITEM, item))
                }
        }
    }

    private fun cleanSelected() {
        this.adapter.items.forEach {
            // Items of other types in the same adapter are skipped and keep their state.
            if (it is PaymentItem)
                it.isSelected = false
        }
    }
}
