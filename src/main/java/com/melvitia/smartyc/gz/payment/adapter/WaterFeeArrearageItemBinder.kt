/*
 * Shows one water fee arrearage as a month label and an amount after a ¥ sign.
 */
package com.melvitia.smartyc.gz.payment.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.corelib.ext.getChineseNum
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.payment.bean.Arrearage
import kotlinx.android.synthetic.main.layout_water_fee_arrearage_item.view.*
import me.drakeet.multitype.ItemViewBinder

class WaterFeeArrearageItemBinder : ItemViewBinder<Arrearage, ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.layout_water_fee_arrearage_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Arrearage) {
        holder.itemView.apply {
            // A null month becomes empty, which then fails the length check below.
            val arrearageMonth = item.arrearageMonth ?: ""
            // This expects six characters such as "202403". substring(4) gives "03" to
            // getChineseNum, then 月 is appended. Any other length leaves the month text as it was.
            if (arrearageMonth.length == 6) {
                water_arrearage_month.text =
                    "${getChineseNum(arrearageMonth.substring(4))}月"
            }
            // The money value is shown exactly as given, with no formatting.
            water_arrearage_fee.text = "¥ ${item.arrearageMoney}"
        }
    }
}
