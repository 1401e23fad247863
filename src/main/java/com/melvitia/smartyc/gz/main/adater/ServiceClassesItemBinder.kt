/*
 * Binds service categories to a single-select list: the row whose adapter position equals
 * selectorPosition turns white and reports its item through onSelected, and every other row turns
 * gray. Tapping a row stores its position and redraws the whole list, and onSelected then fires
 * for the new row during its rebind.
 */
package com.melvitia.smartyc.gz.main.adater

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.main.bean.ServiceClasses
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import me.drakeet.multitype.ItemViewBinder

//服务分类条目绑定
class ServiceClassesItemBinder(val onSelected:(ServiceClasses)->Unit) : ItemViewBinder<ServiceClasses,ViewHolder>() {

    /**
     * -1 matches no position, so nothing is highlighted and onSelected is not called until a row
     * is tapped or this is set.
     */
    var selectorPosition = -1
        set(value) {
            field = value
            adapter.notifyDataSetChanged()
        }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.layout_service_classes_item,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ServiceClasses) {
        holder.itemView.apply {
            if (selectorPosition == getPosition(holder)) {
                setBackgroundResource(R.color.colorWhite)
                // This runs on each rebind of the selected row, so the same item can be reported
                // again when the list is refreshed or scrolled.
                onSelected.invoke(item)
            } else {
                setBackgroundResource(R.color.colorBackgroundGray)
            }
            (this as TextView).text = (item.type ?: "")
            RxView.clicks(this).throttleFirst(1,TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{
                    selectorPosition = getPosition(holder)
                    adapter.notifyDataSetChanged()
                }
        }
    }
}
