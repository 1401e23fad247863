/*
 * Binds a government-affairs search result, showing the business name highlighted by the optional
 * search keyword and handling taps. A tap from a logged-in user builds a signed business URL from
 * Setting.baseUrl, the user's gzid and the current time, then opens it in ZwWebViewActivity under
 * the "url_key" extra. A tap from a logged-out user posts a login request on RxBus instead.
 */
package com.melvitia.smartyc.gz.main.adater

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.corelib.MESSAGE_LOGIN
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.ext.andColor
import com.melvitia.smartyc.corelib.ext.md5
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.zw.main.bean.Business
import com.melvitia.smartyc.zw.web.ZwWebViewActivity

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.layout_search_result_government_affairs_item.view.*

import me.drakeet.multitype.ItemViewBinder

import okhttp3.HttpUrl

class SearchResultGovernmentAffairsItemBinder(private val keyWord:String? = null) : ItemViewBinder<Business, ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.layout_search_result_government_affairs_item, parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Business) {
        holder.itemView.apply {

            // With a keyword, andColor styles the name, and if it returns null the plain
            // businessName is shown; without a keyword, no styling is attempted.
            government_affairs_name_text_view.text = if (keyWord != null) (item.businessName?: "").andColor(keyWord)?:item.businessName
            else item.businessName

            // Only the first tap in each second is handled, so a double tap opens one page.
            RxView.clicks(this)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (LoginLiveData.isLogin) {
                            // The same millisecond timestamp string goes into both the signature
                            // and the time parameter, so the two always agree.
                            val time = System.currentTimeMillis().toString()
                            // Sign: upper-case md5 of gzid + time + salt
                            val signString = "${LoginLiveData.gzid}${time}SIGN_SALT_PLACEHOLDER"

                            // addQueryParameter percent-encodes each value; if the base URL cannot
                            // be parsed, the safe calls leave url null.
                            val url = HttpUrl.parse("${Setting.baseUrl}api/user/busi/${item.id}")
                                    ?.newBuilder()
                                    ?.addQueryParameter("gzid", LoginLiveData.gzid)
                                    ?.addQueryParameter("time", time)
                                    ?.addQueryParameter("sign", signString.md5()!!.toUpperCase())
                                    ?.build()
                                    ?.toString()

                            val bundle = bundleOf("url_key" to url.toString())
                            val intent = Intent(context, ZwWebViewActivity::class.java)
                            if (bundle != null) {
                                intent.putExtras(bundle)
                            }
                            context.startActivity(intent)
                        } else {
                            // A logged-out tap posts MESSAGE_LOGIN with an empty payload, leaving
                            // the login prompt to RxBus subscribers.
                            RxBus.post(Message(MESSAGE_LOGIN, ""))
                        }
                    }
        }
    }
}
