/*
 * Shows a reservation screen with a paging banner at the top and opens a full-size dialog as soon
 * as the screen is created. The number of banner pages comes only from bannerRes. The lazily built
 * dialog is shown in onCreate and dismissed in onDestroy.
 */
package com.melvitia.smartyc.zw.reservation.activity

import android.app.Dialog
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lijieandroid.corelib.widget.IndicatorsViewPager
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.zw.R

class ActivityReservationBusiness:BaseActivity() {

    /**
     * Holds one drawable, so getCount returns 1 and the banner has a single page.
     */
    private val bannerRes = arrayOf(R.drawable.yuyue_banner)
    /**
     * Built on first access, which is dialog.show() in onCreate. Its content is laid out to match
     * the parent in both directions.
     */
    private val dialog by lazy {
        Dialog(this).apply {
            setCancelable(true)
            setContentView(LayoutInflater.from(this@ActivityReservationBusiness).inflate(R.layout.layout_reservation_dialog,null,false),ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservation_business)
        findViewById<IndicatorsViewPager>(R.id.top_banner).adapter =
            BannerAdapter()
        dialog.show()
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps a dialog that is still showing from outliving
        // the activity's window.
        dialog.dismiss()
        super.onDestroy()
    }

    inner class BannerAdapter : PagerAdapter(){
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The root of layout_banner_item must be an ImageView, or this cast throws. Position
            // runs from 0 to below getCount, so bannerRes[position] stays in range.
            val view = LayoutInflater.from(this@ActivityReservationBusiness).inflate(R.layout.layout_banner_item,container,false) as ImageView
            view.setImageResource(bannerRes[position])
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // instantiateItem returns the page view itself as the item key, so comparing the view
            // with the key is enough to match them.
            return view == any
        }

        override fun getCount(): Int {
            return bannerRes.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }

    }

}
