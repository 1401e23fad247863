/*
 * Shows inquiries in five status tabs, each backed by its own list fragment created with a status
 * code. The fragment list and the title list are filled in the same order, and the pager adapter
 * reads both by position, so tab i shows fragmentList[i] under the title statusList[i]. Loading is
 * lazy: a fragment's initData runs when its page is selected, and the first page is loaded
 * directly when the activity opens on it.
 */
package com.melvitia.smartyc.zw.inquiries.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager

import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.inquiries.fragment.HandleInquiriesListFragment
import kotlinx.android.synthetic.main.activity_handle_inquiries.*

class HandleInquiriesActivity : BaseActivity() {
    companion object {
        const val STATUS_KEY = "status_key"
    }

    private val fragmentList = ArrayList<HandleInquiriesListFragment>()
    private val statusList = ArrayList<String>()
    // This is a page index, not a status code: 2 opens the third tab (processing), and a missing
    // extra gives 0.
    private val currentStatus by lazy { intent.getIntExtra(STATUS_KEY, 0) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handle_inquiries)
        title = getString(R.string.handle_inquiries)
        fragmentList.add(HandleInquiriesListFragment.newInstance("all"))
        statusList.add(getString(R.string.all))
        fragmentList.add(HandleInquiriesListFragment.newInstance("01"))
        statusList.add(getString(R.string.to_be_submitted))
        fragmentList.add(HandleInquiriesListFragment.newInstance("03"))
        statusList.add(getString(R.string.processing))
        fragmentList.add(HandleInquiriesListFragment.newInstance("04"))
        statusList.add(getString(R.string.be_evaluated))
        fragmentList.add(HandleInquiriesListFragment.newInstance("06"))
        statusList.add(getString(R.string.completed))
        // Registered before the adapter and current item are set, so moving to a non-zero start
        // page below reaches this listener and loads that page.
        inquiries_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                fragmentList[position].initData()
            }

        })
        inquiries_view_pager.apply {
            // With five pages this keeps every fragment alive once created, so switching tabs does
            // not rebuild them.
            offscreenPageLimit = fragmentList.size
            adapter = InquiriesListPagerAdapter(supportFragmentManager)
        }
        inquiries_status_tab.setupWithViewPager(inquiries_view_pager)
        // Page 0 is already current, so assigning currentItem = 0 would not fire onPageSelected;
        // the first fragment is loaded here instead.
        if (currentStatus == 0) {
            fragmentList[0].initData()
        } else {
            inquiries_view_pager.currentItem = currentStatus
        }
    }

    inner class InquiriesListPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(position: Int): String {
            return statusList[position]
        }
    }
}
