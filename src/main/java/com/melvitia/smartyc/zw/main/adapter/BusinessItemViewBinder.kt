/*
 * Shows a Window as a named business row whose tap opens the window's URL in ZwWebViewActivity.
 * Login state and gzid come from shared-preference-backed properties and are read when the tap
 * happens. A logged-in tap appends gzid, a millisecond timestamp and a signature as query
 * parameters. A logged-out tap posts a message on RxBus instead of navigating.
 */
package com.melvitia.smartyc.zw.main.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.corelib.ext.md5
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.main.bean.Window
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.ItemViewBinder
import okhttp3.HttpUrl
import java.util.concurrent.TimeUnit

class BusinessItemViewBinder : ItemViewBinder<Window, ViewHolder>() {
    /**
     * This falls back to "0" when nothing is stored, so the built URL always carries a gzid
     * parameter.
     */
    private val gzid by PropertyBySharedPref<String>(default = "0")
    private val isLogin by PropertyBySharedPref(default = false)


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.layout_business_item, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Window) {
        holder.apply {
            itemView.findViewById<TextView>(R.id.business_name_tv).text = item.name
            RxView.clicks(itemView.findViewById<TextView>(R.id.business_name_tv))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A Window whose value is null ignores taps entirely, whether or not the user
                    // is logged in.
                    item.value?.also { url ->
                        if (isLogin) {
                            // Epoch milliseconds as a decimal string; the same string feeds both
                            // the time parameter and the signature input, so the two always match.
                            val time = System.currentTimeMillis().toString()
                            // HttpUrl.parse returns null for a URL it cannot parse, and the safe
                            // calls carry that null through to pageUrl, which is then what the
                            // activity receives as its url extra.
                            val urlBuilder = HttpUrl.parse(url)?.newBuilder()?.addQueryParameter("gzid", gzid)?.addQueryParameter("time", time)
                            // sign is the upper-case MD5 of gzid + time + shared secret
                            val pageUrl = urlBuilder?.addQueryParameter("sign", (gzid + time + "YOUR_SIGN_SALT").md5().toUpperCase())?.build()?.toString()
                            val intent = Intent(itemView.context, ZwWebViewActivity::class.java)
                            // The ?.let means extras are added only when bundleOf returns a
                            // bundle.
                            bundleOf("url_key" to pageUrl)?.let { intent.putExtras(it) }
                            itemView.context.startActivity(intent)
                        } else {
                            // While logged out, a tap only posts Message(-1, "") on RxBus for
                            // other subscribers; no page opens.
                            RxBus.post(Message(-1, ""))
                        }
                    }
                }
        }
    }
}
