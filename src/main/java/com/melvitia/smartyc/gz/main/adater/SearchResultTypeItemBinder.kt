/*
 * Binds a plain String to a search result row by putting it into name_text_view; the row has no
 * click handling and the binder keeps no state.
 */
package com.melvitia.smartyc.gz.main.adater

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.gz.R
import kotlinx.android.synthetic.main.layout_search_result_type_item.view.*
import me.drakeet.multitype.ItemViewBinder

//搜索结果服务类型条目绑定
class SearchResultTypeItemBinder : ItemViewBinder<String,ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.layout_search_result_type_item,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        holder.itemView.apply {
            name_text_view.text = item
        }
    }
}
