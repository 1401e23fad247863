/*
 * Binds OtherService entries to a card with an icon, name and description. A tap opens item.url in
 * the shared WebViewActivity under the "url_key" extra, with no login check or signed parameters,
 * unlike the business rows.
 */
package com.melvitia.smartyc.zw.main.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.main.bean.OtherService
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

class OtherServiceItemBinder : ItemViewBinder<OtherService, ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.layout_other_service_item, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: OtherService) {
        holder.apply {
            // icon is a nullable drawable resource id; when it is null the ImageView is not
            // touched and keeps whatever image it already shows.
            item.icon?.also { iconRes ->
                itemView.findViewById<ImageView>(R.id.icon_iv).setImageResource(iconRes)
            }
            itemView.findViewById<TextView>(R.id.service_name_tv).text = item.name
            itemView.findViewById<TextView>(R.id.desc_tv).text = item.desc
            // The tap is throttled to one per second, so a double tap starts one activity.
            RxView.clicks(itemView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val intent = Intent(itemView.context, WebViewActivity::class.java)
                    // This uses the same "url_key" extra name that the business rows pass to
                    // ZwWebViewActivity.
                    bundleOf("url_key" to item.url)?.let { intent.putExtras(it) }
                    itemView.context.startActivity(intent)
                }
        }
    }
}
