/*
 * Shows a news screen with an ad pager above tabs that hold one NewsListFragment per news type.
 * News types are fetched first, and when they arrive the fragments are built, the ViewPager and
 * TabLayout are wired, and the selected tab's fragment loads its data. Ads are requested
 * separately, and the ad pager is shown only for a non-empty list. Pull-to-refresh reloads the
 * ads, then either refetches the types if none have loaded yet or refreshes the fragment at
 * currentItem.
 */
package com.melvitia.smartyc.gz.news.activity

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.main.bean.AdRequest
import com.melvitia.smartyc.gz.main.bean.AdResult
import com.melvitia.smartyc.gz.main.model.HomeViewModel
import com.melvitia.smartyc.gz.main.repository.HomeRepository
import com.melvitia.smartyc.gz.main.repository.IHomeRepository
import com.melvitia.smartyc.gz.news.adapter.NewsAdPagerAdapter
import com.melvitia.smartyc.gz.news.bean.NewsType
import com.melvitia.smartyc.gz.news.fragment.NewsListFragment
import com.melvitia.smartyc.gz.news.model.NewsViewModel
import com.melvitia.smartyc.gz.news.repository.INewsRepository
import com.melvitia.smartyc.gz.news.repository.NewsRepository
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_news.*

class NewsActivity : BaseActivity() {

    private val homeViewModel by lazy { ViewModelProviders.of(this, RepositoryModelFactory(IHomeRepository::class.java, HomeRepository())).get(HomeViewModel::class.java) }

    private val newsViewModel by lazy { ViewModelProviders.of(this, RepositoryModelFactory(INewsRepository::class.java, NewsRepository())).get(NewsViewModel::class.java) }

    // Owned by the activity and read by PagerAdapter; it is rebuilt on every news type delivery,
    // so its order matches the type list.
    val fragmentList = ArrayList<NewsListFragment>()

    // Index of the last selected tab, used to choose which fragment to load and refresh.
    var currentItem = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)
        setTitle("永川看点")

        // Load-more is off, so the layout only drives pull-to-refresh.
        refresh_layout.setEnableLoadMore(false)
        newsViewModel.newsTypeData.observe(this, object : StatusObserver<List<NewsType>>() {
            override fun onChanged(t: List<NewsType>?) {
                t?.let {
                    fragmentList.clear()
                    t.forEach {
                        val fragment = NewsListFragment.newFragment(it.id)
                        // The fragment reports when its load ends, so the shared refresh header
                        // can stop, with the success flag passed through.
                        fragment.onFinishRefresh = { success -> refresh_layout.finishRefresh(success) }
                        fragmentList.add(fragment)
                    }
                    // The limit equals the tab count, so the pager keeps every fragment alive
                    // instead of recreating off-screen ones.
                    viewpager.offscreenPageLimit = t.size
                    viewpager.adapter = PagerAdapter(supportFragmentManager, t)
                    news_tab_layout.setupWithViewPager(viewpager)
                    news_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabReselected(tab: TabLayout.Tab) {

                        }

                        override fun onTabUnselected(tab: TabLayout.Tab) {

                        }

                        override fun onTabSelected(tab: TabLayout.Tab) {
                            fragmentList[tab.position].initData()
                            currentItem = tab.position
                        }
                    })
                    // The listener is added after setup, so the tab already selected gets its data
                    // loaded here; getOrNull skips this when currentItem is past the end of a
                    // shorter list.
                    fragmentList.getOrNull(currentItem)?.initData()
                }
            }
        })
        newsViewModel.getNewsType()

        homeViewModel.adListData.observe(this, object : StatusObserver<AdResult>() {
            override fun onChanged(t: AdResult?) {
                val data = t?.adList ?: emptyList()
                // A null result or an empty list leaves the ad pager at its default visibility.
                if (data.isEmpty()) return
                news_ad_pager.visible()
                news_ad_pager.setAdapter(NewsAdPagerAdapter(data))
            }
        })
        homeViewModel.getAdList(AdRequest(null, 3))
        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                homeViewModel.getAdList(AdRequest(null, 3))
                // A null adapter means news types never arrived, so they are requested again
                // instead of refreshing a fragment.
                if (viewpager.adapter == null) {
                    newsViewModel.getNewsType()
                } else {
                    fragmentList[currentItem].refresh()
                }
            }
        })
    }

    // Titles come from newsType while pages come from fragmentList; both are built from the same
    // list, so their positions line up.
    inner class PagerAdapter(fm: FragmentManager?, private val newsType: List<NewsType>) : FragmentPagerAdapter(fm) {

        override fun getPageTitle(position: Int): CharSequence? {
            return newsType[position].name
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

    }
}
