/*
 * Binds one Module into a list row: its name fills the title, its windows fill a nested six-column
 * grid sized by each Window's span, and a throttled tap on the more label opens
 * AllGovernmentAffairsActivity carrying the module's value.
 */
package com.melvitia.smartyc.zw.main.adapter

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.main.activity.AllGovernmentAffairsActivity
import com.melvitia.smartyc.zw.main.bean.Module
import com.melvitia.smartyc.zw.main.bean.Window
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class WindowItemViewBinder : ItemViewBinder<Module, ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.layout_window_item, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Module) {
        val context = holder.itemView.context
        val holderView = holder.itemView

        holderView.findViewById<TextView>(R.id.zw_window_name_tv).text = item.name

        // A null groups or window list falls back to an empty list, so the nested grid shows
        // nothing instead of failing.
        val items = item.groups?.window?: emptyList<Window>()

        val layoutManager = GridLayoutManager(context,6).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Each Window's span is its column count out of 6; for example, span 2 gives three
                // cells per row and span 6 fills a whole row.
                override fun getSpanSize(position: Int): Int = items[position].span
            }
        }
        holderView.findViewById<RecyclerView>(R.id.business_rv).run {
            setLayoutManager(layoutManager)
        }
        // A new adapter is built on each bind, so a recycled row shows the current module's
        // windows, not the previous ones.
        val adapter = MultiTypeAdapter().apply {
            this.items = items
            register(Window::class.java, BusinessItemViewBinder())
        }
        holderView.findViewById<RecyclerView>(R.id.business_rv).setAdapter(adapter)

        val moreTextView = holderView.findViewById<TextView>(R.id.more_text_view)
        // throttleFirst keeps only the first tap in each one-second window, so a quick double tap
        // starts the activity once.
        RxView.clicks(moreTextView)
            .throttleFirst(1,TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val bundle = bundleOf("id_key" to item.value)
                val intent = Intent(context, AllGovernmentAffairsActivity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                context.startActivity(intent)
            }
    }
}
