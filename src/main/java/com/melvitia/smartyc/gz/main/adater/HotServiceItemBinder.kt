/*
 * Binds a service category row: the category's type becomes the title, and its services fill a
 * nested three-column grid rendered by ServiceItemBinder.
 */
package com.melvitia.smartyc.gz.main.adater

import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.main.bean.Service
import com.melvitia.smartyc.gz.main.bean.ServiceClasses

import kotlinx.android.synthetic.main.layout_hot_service_item.view.*

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class HotServiceItemBinder : ItemViewBinder<ServiceClasses, ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view: View = inflater.inflate(R.layout.layout_hot_service_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ServiceClasses) {
        holder.itemView.apply {
            service_classes_name_text_view.text = item.type;
            // A new adapter is built on every bind, so the nested grid shows exactly the services
            // of the category just bound.
            val adapter: MultiTypeAdapter = MultiTypeAdapter();
            adapter.register(Service::class.java, ServiceItemBinder())

            service_recycler_view.layoutManager = GridLayoutManager(context,3)
            // A null servicesList gives an empty grid rather than a crash.
            adapter.items = (item.servicesList?: emptyList<Service>())
            service_recycler_view.adapter = adapter
        }

    }
}
