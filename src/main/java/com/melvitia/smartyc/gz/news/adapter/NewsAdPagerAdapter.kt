/*
 * Supplies ViewPager pages from a fixed list of Ad items, one page per entry. Each page shows the
 * ad's image loaded with Glide. If the ad has a detail id, tapping the page opens that news detail
 * in a web view. The ImageView itself serves as the page key, which ties instantiateItem,
 * isViewFromObject and destroyItem together.
 */
package com.melvitia.smartyc.gz.news.adapter

import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.os.bundleOf
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.main.bean.Ad
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class NewsAdPagerAdapter(private val adList: List<Ad>) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.layout_news_ad_item, container, false)
        val ad = adList[position]
        GlideApp
            .with(container)
            .load(ad.fileUrl)
            .into(view.findViewById<ImageView>(R.id.ad_image_view))

        // Only the first tap in each one-second window is handled, so a quick double tap launches
        // the web view once.
        RxView.clicks(view.findViewById<ImageView>(R.id.ad_image_view))
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A null detailUrl counts as empty, so ads without one ignore taps.
                if ((ad.detailUrl ?: "").isNotEmpty()) {
                    val context = container.context
                    val bundle = bundleOf("url_key" to Setting.baseUrl + "h5/index.html#/newsDetal?token=${LoginLiveData.accessToken}&newsId=${ad.detailUrl}")
                    val intent = Intent(context, WebViewActivity::class.java)
                    if (bundle != null) {
                        intent.putExtras(bundle)
                    }
                    context.startActivity(intent)
                }
            }
        // The image view, not the inflated root, is added and returned as the page key.
        // isViewFromObject matches it by equality, and destroyItem removes that same view.
        container.addView(view.findViewById<ImageView>(R.id.ad_image_view))
        return view.findViewById<ImageView>(R.id.ad_image_view)
    }


    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }


    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }

    override fun getCount(): Int {
        return adList.size
    }

}
