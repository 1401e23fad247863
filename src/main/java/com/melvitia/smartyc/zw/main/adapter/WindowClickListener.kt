/*
 * Handles a click on one window entry of a service row. When the adapter reports a login, it opens
 * ZwWebViewActivity on that entry's URL with signed query parameters. Otherwise it posts a Message
 * on RxBus instead of navigating.
 */
package com.melvitia.smartyc.zw.main.adapter

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.ext.md5
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import okhttp3.HttpUrl

class WindowClickListener constructor(
    private val textView: TextView,
    private val index: Int,
    private val hostView: View,
    private val adapter: GovernmentServiceAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Log.d("onBindViewHolder", "当前item：$position" + "当前index:$index")
        val groups = adapter.list[position].groups
        // index selects the entry within groups.window; nothing happens when the row has no window
        // list or that entry's value is null.
        if (groups?.window != null && groups.window!![index].value != null) {
            if (adapter.isLogin) {
                val time = System.currentTimeMillis().toString()
                // Signed link: gzid + time + salt, MD5 in upper case
                val url = HttpUrl.parse(groups.window!![index].value)
                    ?.newBuilder()
                    ?.addQueryParameter("gzid", adapter.gzid)
                    ?.addQueryParameter("time", time)
                    ?.addQueryParameter("sign", "${adapter.gzid}${time}YOUR_SIGN_SALT".md5().toUpperCase())
                    ?.build()
                    ?.toString()
                // If HttpUrl.parse rejects the value, url is null and that null is still put under
                // url_key.
                val context = hostView.context
                val bundle = bundleOf("url_key" to url)
                val intent = Intent(context, ZwWebViewActivity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                context.startActivity(intent)
            } else {
                RxBus.post(Message(-1, ""))
            }
        }
    }
}
