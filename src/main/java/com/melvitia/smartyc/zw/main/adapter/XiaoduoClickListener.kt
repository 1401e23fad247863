/*
 * Opens ZwWebViewActivity from a row click, passing a URL under the url_key extra. It uses the
 * row's xiaoduoUrl when the list is non-empty and that URL is non-empty, and a fixed default page
 * otherwise.
 */
package com.melvitia.smartyc.zw.main.adapter

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.lijieandroid.corelib.os.bundleOf
import com.melvitia.smartyc.zw.web.ZwWebViewActivity

class XiaoduoClickListener constructor(
    private val hostView: View,
    private val adapter: GovernmentServiceAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Both branches build the same Intent and differ only in the URL, so the web activity
        // always receives a url_key extra.
        if (adapter.list.isNotEmpty() && !TextUtils.isEmpty(adapter.list[position].xiaoduoUrl)) {
            val context = hostView.context
            val bundle = bundleOf("url_key" to adapter.list[position].xiaoduoUrl)
            val intent = Intent(context, ZwWebViewActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        } else {
            // Fall back to the default customer service page
            val context = hostView.context
            val bundle = bundleOf(
                "url_key" to "https://cvd.xiaoduoai.com/c?src=2119&key=YOUR_XIAODUO_KEY&channel_id=3201"
            )
            val intent = Intent(context, ZwWebViewActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }
}
