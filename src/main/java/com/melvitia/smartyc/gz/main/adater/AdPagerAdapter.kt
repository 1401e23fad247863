/*
 * Pages a list of ads in a ViewPager. Each page is a rounded image loaded with Glide from the ad's
 * fileUrl, and tapping it opens the ad's detailUrl in WebViewActivity under the "url_key" extra.
 * The pager creates pages through instantiateItem, which returns the image view itself as the page
 * key. isViewFromObject and destroyItem both depend on receiving that same view object back.
 */
package com.melvitia.smartyc.gz.main.adater

import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.number.dpToPx
import com.lijieandroid.corelib.os.bundleOf
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.corelib.widget.GlideRoundTransform
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.main.bean.Ad

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.layout_ad_item.view.*

class AdPagerAdapter(private val adList:List<Ad>):PagerAdapter() {

    override fun getCount(): Int {
        return adList.size
    }

    // Keys are the page views themselves, so a view matches only its own key, compared by
    // reference.
    override fun isViewFromObject(view: View, any: Any): Boolean {
       return view === any
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.layout_ad_item, container, false)

        val ad = adList[position]

        // Corners are rounded with a radius of 8dp, converted to whole pixels for the screen
        // density.
        GlideApp.with(container)
                .load(ad.fileUrl)
                .apply(RequestOptions.bitmapTransform(GlideRoundTransform(8F.dpToPx().toInt())))
                .into(view.ad_image_view)

        // Only the first tap in any one-second window is handled, so a double tap opens one page;
        // an ad whose detailUrl is null or empty ignores taps.
        RxView.clicks(view.ad_image_view)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if ((ad.detailUrl ?: "").isNotEmpty()){
                        val context = container.context
                        val bundle = bundleOf("url_key" to ad.detailUrl)
                        val intent = Intent(context, WebViewActivity::class.java)
                        if (bundle != null) {
                            intent.putExtras(bundle)
                        }
                        context.startActivity(intent)
                    }
                }

        // Only the inflated image view is attached, and it is the same object that is returned as
        // the key and later removed by destroyItem.
        container.addView(view.ad_image_view)

        return view.ad_image_view
    }
}
