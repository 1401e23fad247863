/*
 * Binds default items as ordinary payment rows, except that their text is shown disabled.
 */
package com.melvitia.smartyc.gz.payment.adapter

import android.widget.TextView
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.payment.bean.DefaultItem

class DefaultItemItemView : PaymentItemView<DefaultItem>() {
    override fun onBindViewHolder(holder: ViewHolder, item: DefaultItem) {
        super.onBindViewHolder(holder, item)
        // This runs after the base bind so it overrides that bind, and a disabled view does not
        // pass taps to its click listener.
        holder.itemView.findViewById<TextView>(R.id.payment_text_view).isEnabled = false
    }
}
