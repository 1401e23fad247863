/*
 * Builds a government hall screen: a pull-to-refresh list of Module rows, topped by a plain
 * header, an ad carousel that starts hidden and a row of shortcut buttons. MainViewModel supplies
 * the "gov" window list and HomeViewModel supplies ads for position 2. Both requests are sent once
 * when the view is created and again on every refresh. Results come back through LiveData observed
 * with viewLifecycleOwner, so they only update views that still exist.
 */
package com.melvitia.smartyc.gz.main.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.number.dpToPx
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.getStatusBarHeight
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.widget.IndicatorsViewPager
import com.melvitia.smartyc.corelib.widget.ToolBar
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.main.adater.AdPagerAdapter
import com.melvitia.smartyc.gz.main.bean.AdRequest
import com.melvitia.smartyc.gz.main.bean.AdResult
import com.melvitia.smartyc.gz.main.model.HomeViewModel
import com.melvitia.smartyc.gz.main.repository.HomeRepository
import com.melvitia.smartyc.gz.main.repository.IHomeRepository
import com.melvitia.smartyc.zw.inquiries.activity.PrintingActivity
import com.melvitia.smartyc.zw.main.adapter.WindowItemViewBinder
import com.melvitia.smartyc.zw.main.bean.Module
import com.melvitia.smartyc.zw.main.dialog.ConsultationDialog
import com.melvitia.smartyc.zw.main.model.MainViewModel
import com.melvitia.smartyc.zw.main.repository.IMainRepository
import com.melvitia.smartyc.zw.main.repository.MainRepository
import com.melvitia.smartyc.zw.videoNow.VideoListActivity

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_government_affairs.*

class GovernmentAffairsFragment : BaseFragment() {

    override val layoutRes: Int
        get() = R.layout.fragment_government_affairs

    // Created lazily on first use and scoped to this fragment, so each refresh reuses the same
    // instance and the same LiveData being observed below.
    private val mainViewModel: MainViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IMainRepository::class.java,
                MainRepository())).get(MainViewModel::class.java)
    }

    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IHomeRepository::class.java,
                HomeRepository()))
                .get(HomeViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        app_bar.findViewById<TextView>(R.id.app_bar_back).gone()
        app_bar.findViewById<ToolBar>(R.id.toolbar).setTitle(getString(R.string.government_hall))
        // From API 23 upward, the app bar is pushed down by the status bar height. Older versions
        // get no extra padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            app_bar.setPadding(0, getStatusBarHeight(), 0, 0)
        }
        window_rv.register(Module::class.java, WindowItemViewBinder())
        window_rv.refreshLayout.setEnableLoadMore(false)
        // A refresh sends both requests again and ends the refresh indicator as a success at once,
        // without waiting for the replies. New data arrives later through the observers.
        window_rv.setOnRefresh {
            mainViewModel.getMainWindowList("gov")
            homeViewModel.getAdList(AdRequest(position = 2))
            window_rv.finishRefresh(true)
        }
        val headerView = LayoutInflater.from(activity)
                .inflate(R.layout.layout_header,
                        window_rv,
                        false)
        // Headers are added in this order: plain header, ad layout, then the shortcut row.
        window_rv.addHeader(headerView)

        val adLayout = LayoutInflater.from(activity)
                .inflate(R.layout.layout_home_ad_layout,
                        window_rv,
                        false)
        val viewPager = adLayout.findViewById<ViewPager>(R.id.view_pager)
        val radioGroup = adLayout.findViewById<View>(R.id.radio_group)
        radioGroup.gone()
        // The 16dp side padding with clipToPadding off lets the neighbouring pages show inside
        // that padding. Pages are 8dp apart.
        viewPager.setPadding(16f.dpToPx().toInt(), 0, 16f.dpToPx().toInt(), 0)
        viewPager.clipToPadding = false
        viewPager.pageMargin = 8f.dpToPx().toInt()
        // The ad header stays hidden until an observed ad list is non-empty.
        adLayout.gone()
        window_rv.addHeader(adLayout)

        val govTopView = LayoutInflater.from(activity)
            .inflate(R.layout.layout_government_top,
                window_rv,
                false)
        bindClickEvent(govTopView)
        window_rv.addHeader(govTopView)

        mainViewModel.mainWindowListData.observe(viewLifecycleOwner, Observer {
            // A null value is ignored. A null modules field shows an empty list.
            it ?: return@Observer
            window_rv.setItems((it.modules ?: emptyList()).toMutableList())
        })

        homeViewModel.adListData.observe(
            viewLifecycleOwner,
            object : StatusObserver<AdResult>() {
                override fun onChanged(t: AdResult?) {
                    // A null or empty result returns early and leaves the ad header as it was. If
                    // ads were shown before, they stay visible with the old adapter.
                    val adList = t?.adList ?: emptyList()
                    if (adList.isEmpty()) {
                        return
                    }
                    adLayout.visible()
                    adLayout.findViewById<IndicatorsViewPager>(R.id.ad_view_pager).adapter =
                        AdPagerAdapter(adList)
                    // Scrolls back to the top so the ad header that just appeared is in view.
                    window_rv.recycleView.scrollToPosition(0)
                }
            }
        )
        // Initial load. The same two calls are made again by the refresh handler.
        mainViewModel.getMainWindowList("gov")
        homeViewModel.getAdList(AdRequest(position = 2))
    }

    // Each shortcut uses throttleFirst, so only the first click in any one-second window is
    // handled, on the main thread. Every subscription is registered through
    // addToCompositeDisposable.
    private fun bindClickEvent(govTopView: View) {
        //咨询
        addToCompositeDisposable(RxView.clicks(govTopView.findViewById<TextView>(R.id.advisory_tv))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The dialog is only built and shown while the fragment has an activity. It
                    // receives an empty vararg array.
                    activity?.let { ConsultationDialog(it, *arrayOf()) }?.show()
                })

        //现场情况（视频）
        addToCompositeDisposable(RxView.clicks(govTopView.findViewById<TextView>(R.id.on_site_video_tv))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Opens the video list screen.
                    startActivity(Intent(context,VideoListActivity::class.java))
                })

        //打印
        addToCompositeDisposable(RxView.clicks(govTopView.findViewById<TextView>(R.id.on_site_print_tv))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Opens the printing screen.
                    startActivity(
                            Intent(
                                    this@GovernmentAffairsFragment.context,
                                    PrintingActivity::class.java
                            )
                    )
                })
    }

}
