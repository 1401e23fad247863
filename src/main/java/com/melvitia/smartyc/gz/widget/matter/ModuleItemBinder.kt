/*
 * Binds a Module row: it shows the module's name, styles the row by its position and, on a click,
 * opens ZwWebViewActivity with a URL passed in the extras. Row 0 gets a light yellow background
 * and its own left icon, and every other row gets a gray background and a different left icon. All
 * rows get the same right arrow. The URL is the module's own xiaoduoUrl when it has text, and a
 * fixed URL otherwise.
 */
package com.melvitia.smartyc.gz.widget.matter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.zw.main.bean.Module
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

class ModuleItemBinder: ItemViewBinder<Module, ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.layout_module_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Module) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.module_text_view).text = item.name
        // Both branches set the background and the icons because recycled views keep their old
        // styling. Without the else branch, a view reused from row 0 would keep the yellow look on
        // another row.
        if (getPosition(holder) == 0) {
            itemView.findViewById<TextView>(R.id.module_text_view)
                    .setBackgroundResource(R.drawable.light_yellow_corners_bg)
            // The four arguments are the left, top, right and bottom drawables, and 0 leaves that
            // side empty.
            itemView.findViewById<TextView>(R.id.module_text_view)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.zongtaikefu, 0, R.drawable.arrow_right, 0)
        } else {
            itemView.findViewById<TextView>(R.id.module_text_view)
                    .setBackgroundResource(R.drawable.gray_corners_selector)
            itemView.findViewById<TextView>(R.id.module_text_view)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.zhengwu_home_guohui, 0, R.drawable.arrow_right, 0)
        }
        // The first click in each one-second span gets through, so rapid taps start the web view
        // only once.
        RxView.clicks(itemView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{
                    // A null or empty xiaoduoUrl falls through to the fixed URL in the else
                    // branch. For example, "" takes the fallback, while any non-empty string is
                    // used as is.
                    if (item.xiaoduoUrl != null && item.xiaoduoUrl!!.isNotEmpty()) {
                        val context = itemView.context
                        // The URL goes into the intent extras under "url_key".
                        val bundle = bundleOf("url_key" to item.xiaoduoUrl)
                        val intent = Intent(context, ZwWebViewActivity::class.java)
                        intent.putExtras(bundle)
                        context.startActivity(intent)
                    } else {
                        val context = itemView.context
                        val bundle = bundleOf("url_key" to "https://cvd.xiaoduoai.com/c?src=2119&key=YOUR_XIAODUO_KEY&channel_id=3201")
                        val intent = Intent(context, ZwWebViewActivity::class.java)
                        intent.putExtras(bundle)
                        context.startActivity(intent)
                    }
                }
    }
}
