/*
 * Binds home-screen service entries into a MultiType list, filling the icon, name and description
 * from a HomeService. A tap on one named service opens a fixed page in WebViewActivity, passed
 * under the "url_key" extra. Any other tap calls switchToConvenientFragment on the hosting
 * MainActivity with the service name.
 */
package com.melvitia.smartyc.gz.main.adater

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.main.MainActivity
import com.melvitia.smartyc.gz.main.bean.HomeService

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.layout_home_service_item.view.*

import me.drakeet.multitype.ItemViewBinder

class HomeServiceItemBinder : ItemViewBinder<HomeService, ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {

        // The row is inflated without attaching it to the parent, because the RecyclerView
        // attaches it itself.
        val view = inflater.inflate(R.layout.layout_home_service_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: HomeService) {

        holder.itemView.apply {
            service_icon_image_view.setImageResource(item.icon)
            service_name_text_view.text = item.name
            service_desc_text_view.text = item.desc

            // Taps are throttled to the first one in each second, which keeps a double tap from
            // opening two pages.
            RxView.clicks(this)
                    .throttleFirst(1,TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe{

                        // This service opens an external web page; the others switch tabs
                        if (item.name == "懒人福") {
                            val bundle = bundleOf("url_key" to "http://www.partner-service.example/home/index")
                            val intent = Intent(context, WebViewActivity::class.java)
                            if (bundle != null) {
                                intent.putExtras(bundle)
                            }
                            context.startActivity(intent)
                        }
                        else {
                            // The switch happens only when the row's context is MainActivity; in
                            // any other context the tap does nothing.
                            if (context is MainActivity) {
                                (context as MainActivity).switchToConvenientFragment(item.name)
                            }
                        }
                    }
        }
    }
}
