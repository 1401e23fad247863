/*
 * Binds News items to list rows, each showing the title, a formatted date and an optional
 * thumbnail. When a keyword is given, the title is highlighted with it. Tapping a row opens the
 * news detail page in a web view, passing the current access token or NO_TOKEN_VALUE when none is
 * set.
 */
package com.melvitia.smartyc.gz.news.adapter

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.number.toTimeString
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.corelib.NO_TOKEN_VALUE
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.ext.andColor
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.news.bean.News
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

class NewsItemBinder(private val keyWord: String? = null) : ItemViewBinder<News, ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.layout_news_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: News) {
        val itemView = holder.itemView
        val titleTextView = itemView.findViewById<TextView>(R.id.title_text_view)
        // With a keyword, a null title is highlighted as an empty string, and if andColor yields
        // null the plain title is shown instead.
        titleTextView.text = if (keyWord != null) {
            (item.title ?: "").andColor(keyWord) ?: item.title
        } else {
            item.title
        }
        val infoTextView = itemView.findViewById<TextView>(R.id.info_text_view)
        // A null bespokeTime shows an empty string, which also clears any text left from an item
        // previously bound to this holder.
        infoTextView.text = run {
            item.bespokeTime?.toTimeString("yyyy-MM-dd")
        } ?: ""
        // The image path is joined to Setting.baseUrl. The view is made visible explicitly because
        // a reused holder may have had it hidden.
        if (item.newsImg != null) {
            itemView.findViewById<ImageView>(R.id.news_image_view).visible()
            GlideApp.with(itemView.context)
                .load(Setting.baseUrl + item.newsImg)
                .placeholder(R.drawable.life_tpjz_icon)
                .into(itemView.findViewById<ImageView>(R.id.news_image_view))
        } else {
            itemView.findViewById<ImageView>(R.id.news_image_view).gone()
        }
        // Only the first tap in each one-second window is handled, so a quick double tap opens the
        // page once.
        RxView.clicks(itemView)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Fallback token when no access token is available
                val token =
                    if (!TextUtils.isEmpty(LoginLiveData.accessToken)) LoginLiveData.accessToken else NO_TOKEN_VALUE
                // For example, id 42 with no access token gives newsId=42 followed by token set to
                // NO_TOKEN_VALUE.
                val newsDetailUrl = "${Setting.baseUrl}h5/index.html#/newsDetal?newsId=${item.id}&token=$token"
                val context = itemView.context
                val bundle = bundleOf("url_key" to newsDetailUrl)
                val intent = Intent(context, ZwWebViewActivity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                context.startActivity(intent)
            }
    }

    /**
     * Maps null or empty strings to "0" and leaves other values unchanged, so "" gives "0" while
     * "12" stays "12".
     */
    private fun String?.emptyTo0(): String? {
        return if ((this ?: "").isEmpty()) "0" else this
    }
}
