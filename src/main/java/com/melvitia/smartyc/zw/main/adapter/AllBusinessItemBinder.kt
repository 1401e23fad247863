/*
 * Binds Business rows that show businessName. On a click, a logged-in user gets a signed URL for
 * api/user/busi/ plus the item id, with gzid, time and sign query parameters, opened in
 * ZwWebViewActivity. Otherwise a Message with code -1 is posted on RxBus. Login state and gzid
 * come from properties backed by shared preferences.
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
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.ext.md5
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.main.bean.Business
import com.melvitia.smartyc.zw.web.ZwWebViewActivity

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import me.drakeet.multitype.ItemViewBinder

import okhttp3.HttpUrl

/**
 * Each bind makes a new click subscription on the row view.
 */
class AllBusinessItemBinder : ItemViewBinder<Business, ViewHolder>() {
    /**
     * Defaults to "0" when nothing is stored. That value then goes into both the gzid parameter
     * and the sign input.
     */
    val gzid: String by PropertyBySharedPref(default = "0")
    val isLogin: Boolean by PropertyBySharedPref(default = false)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.layout_all_business_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Business) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.name_text_view).text = item.businessName
        RxView.clicks(itemView).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (isLogin) {
                        // The time in milliseconds becomes a decimal string. The same string is
                        // used for the time parameter and in the sign input, so the two always
                        // match. For example, gzid "42" and time "123" hash the string "42123"
                        // followed by the salt.
                        val time = System.currentTimeMillis().toString()
                        // baseUrl is joined with no separator, so it must end with "/" for the
                        // path to come out as .../api/user/busi/<id>.
                        val url = Setting.baseUrl + "api/user/busi/" + item.id
                        // sign = upper-cased md5 of gzid + time + salt
                        val signedUrl = HttpUrl.parse(url)
                                ?.newBuilder()
                                ?.addQueryParameter("gzid", gzid)
                                ?.addQueryParameter("time", time)
                                ?.addQueryParameter("sign", "$gzid${time}YOUR_SIGN_SALT".md5().toUpperCase())
                                ?.build()
                                ?.toString()

                        val context = itemView.context
                        // The signed URL is passed to the web view under url_key.
                        val bundle = bundleOf("url_key" to signedUrl.toString())
                        val intent = Intent(context, ZwWebViewActivity::class.java)
                        if (bundle != null) intent.putExtras(bundle)
                        // Uses the row view's context, since the binder holds no context of its
                        // own.
                        context.startActivity(intent)
                    } else {
                        // -1: not logged in
                        RxBus.post(Message(-1, ""))
                    }
                }
    }

}
