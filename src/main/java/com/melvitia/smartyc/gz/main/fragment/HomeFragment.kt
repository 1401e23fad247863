/*
 * Builds the home screen as one pull-to-refresh list of news. Four header views sit above the news
 * rows: a government-affairs shortcut panel, an ad carousel, a two-column service grid and a news
 * title bar. The search bar and message button sit outside the list. onViewCreated adds the
 * headers in that order, wires throttled click streams and subscribes to LiveData from three view
 * models. It then fires the first loads, and pull-to-refresh repeats the same three requests.
 * Results come back only through the observers, which fill the grid, reveal the carousel, replace
 * the news rows or open the matter popup that onBackPressed dismisses first.
 */
package com.melvitia.smartyc.gz.main.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.number.dpToPx
import com.lijieandroid.corelib.number.toTimeString
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.getStatusBarHeight
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.widget.IndicatorsViewPager
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.activity.LoginActivity
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.main.MainActivity
import com.melvitia.smartyc.gz.main.SearchActivity
import com.melvitia.smartyc.gz.main.adater.AdPagerAdapter
import com.melvitia.smartyc.gz.main.adater.HomeServiceItemBinder
import com.melvitia.smartyc.gz.main.bean.AdRequest
import com.melvitia.smartyc.gz.main.bean.AdResult
import com.melvitia.smartyc.gz.main.bean.HomeService
import com.melvitia.smartyc.gz.main.model.HomeViewModel
import com.melvitia.smartyc.gz.main.repository.HomeRepository
import com.melvitia.smartyc.gz.main.repository.IHomeRepository
import com.melvitia.smartyc.gz.message.activity.MessageActivity
import com.melvitia.smartyc.gz.news.activity.NewsActivity
import com.melvitia.smartyc.gz.news.adapter.NewsItemBinder
import com.melvitia.smartyc.gz.news.bean.News
import com.melvitia.smartyc.gz.news.bean.NewsRequest
import com.melvitia.smartyc.gz.news.bean.NewsResult
import com.melvitia.smartyc.gz.news.model.NewsViewModel
import com.melvitia.smartyc.gz.news.repository.INewsRepository
import com.melvitia.smartyc.gz.news.repository.NewsRepository
import com.melvitia.smartyc.gz.widget.matter.SelectMatterPopup
import com.melvitia.smartyc.zw.inquiries.activity.PrintingActivity
import com.melvitia.smartyc.zw.main.activity.AllGovernmentAffairsActivity
import com.melvitia.smartyc.zw.main.activity.GovernmentAffairsActivity
import com.melvitia.smartyc.zw.main.bean.HomeData
import com.melvitia.smartyc.zw.main.model.MainViewModel
import com.melvitia.smartyc.zw.main.repository.IMainRepository
import com.melvitia.smartyc.zw.main.repository.MainRepository
import com.melvitia.smartyc.zw.message_board.MessageBoardActivity
import com.melvitia.smartyc.zw.verified.activity.VerifiedActivity
import com.melvitia.smartyc.zw.videoNow.VideoListActivity
import com.melvitia.smartyc.zw.web.ZwWebViewActivity

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class HomeFragment : BaseFragment() {

    override val layoutRes = R.layout.fragment_home

    /**
     * View models are created on first access and scoped to this fragment through
     * ViewModelProviders.of(this), so they outlive configuration changes. Each factory receives a
     * repository instance paired with the interface class it implements.
     */
    private val mainViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IMainRepository::class.java, MainRepository()))
            .get(MainViewModel::class.java)
    }

    private val homeViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IHomeRepository::class.java, HomeRepository()))
            .get(HomeViewModel::class.java)
    }

    private val newsViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(INewsRepository::class.java, NewsRepository()))
            .get(NewsViewModel::class.java)
    }

    /**
     * Created lazily on first use; activity!! throws if the fragment is not attached at that
     * moment. onBackPressed reads isShowing, so the popup may be built just for that check.
     */
    private val selectMatterPopup by lazy {
        SelectMatterPopup(activity!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The status-bar spacer is resized only on API 23 and above; on older versions it keeps
        // the height from its layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val statusView = view.findViewById<View>(R.id.status_bar_view)
            statusView.layoutParams.height = getStatusBarHeight()
        }
        // Registering the binder lets News items placed in this list render as news rows.
        view.findViewById<RecyclerLayout>(R.id.home_recycler_layout)
            .register(News::class.java, NewsItemBinder())
        // Load more is off, so only the first news page (startIndex 0) is ever shown here.
        view.findViewById<RecyclerLayout>(R.id.home_recycler_layout)
            .refreshLayout.setEnableLoadMore(false)
        // All three loads are fired again, but finishRefresh(true) runs at once rather than when
        // data arrives. The spinner therefore stops before results land, and the observers update
        // the list later.
        view.findViewById<RecyclerLayout>(R.id.home_recycler_layout).setOnRefresh {
            homeViewModel.getHomeService()
            homeViewModel.getAdList(AdRequest(position = 1))
            newsViewModel.getNewsList(NewsRequest(startIndex = 0, isRecommend = "T"))
            view.findViewById<RecyclerLayout>(R.id.home_recycler_layout).finishRefresh(true)
        }
        // Inflated against the list so layout params resolve, with attachToRoot false because
        // addHeader does the attaching. Headers stack in the order they are added: this panel,
        // ads, services, news title.
        val governmentAffairsView = LayoutInflater.from(activity)
            .inflate(
                R.layout.layout_home_government_affairs,
                view.findViewById(R.id.home_recycler_layout),
                false
            )
        view.findViewById<RecyclerLayout>(R.id.home_recycler_layout)
            .addHeader(governmentAffairsView)
        // throttleFirst keeps only the first tap in any one-second window, so a double tap opens
        // one screen. Signed-out users go to login. Signed-in users with a null or empty realName
        // go to VerifiedActivity with the verified flag. Others get the web view, with a URL built
        // from Setting.baseUrl, a hash route, and username and token query parameters.
        addToCompositeDisposable(RxView.clicks(governmentAffairsView.findViewById<TextView>(R.id.petition_text_view))
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (LoginLiveData.isLogin) {
                    if (!TextUtils.isEmpty(LoginLiveData.realName)) {
                        startActivity(
                            Intent(context, ZwWebViewActivity::class.java).putExtras(
                                Bundle().apply {
                                    putString(
                                        "url_key",
                                        "${Setting.baseUrl}h5/index.html#/tipForPetition?username=${LoginLiveData.realName}&token=${LoginLiveData.accessToken}"
                                    )
                                    putString("TITLE", "信访服务")
                                }
                            )
                        )
                    } else {
                        startActivity(
                            Intent(context, VerifiedActivity::class.java).putExtras(
                                Bundle().apply {
                                    putBoolean("user_verified_key", true)
                                }
                            )
                        )
                    }
                } else {
                    startActivity(Intent(context, LoginActivity::class.java))
                }
            })
        // Follows the same three-way login and real-name flow as the petition shortcut; only the
        // hash route and the title differ.
        addToCompositeDisposable(RxView.clicks(governmentAffairsView.findViewById<TextView>(R.id.suggestions_text_view))
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (LoginLiveData.isLogin) {
                    if (!TextUtils.isEmpty(LoginLiveData.realName)) {
                        startActivity(
                            Intent(context, ZwWebViewActivity::class.java).putExtras(
                                Bundle().apply {
                                    putString(
                                        "url_key",
                                        "${Setting.baseUrl}h5/index.html#/tipForComplaint?username=${LoginLiveData.realName}&token=${LoginLiveData.accessToken}"
                                    )
                                    putString("TITLE", "投诉建议")
                                }
                            )
                        )
                    } else {
                        startActivity(
                            Intent(context, VerifiedActivity::class.java).putExtras(
                                Bundle().apply {
                                    putBoolean("user_verified_key", true)
                                }
                            )
                        )
                    }

                } else {
                    startActivity(Intent(context, LoginActivity::class.java))
                }
            })
        // Only requires login; there is no real-name check before opening the message board.
        addToCompositeDisposable(RxView.clicks(governmentAffairsView.findViewById<TextView>(R.id.complaints_text_view))
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (LoginLiveData.isLogin) {
                    startActivity(Intent(context, MessageBoardActivity::class.java))
                } else {
                    startActivity(Intent(context, LoginActivity::class.java))
                }
            })

        // Ad carousel header; the rest of this block styles the pager before the header is added
        // hidden.
        val adHeaderView = LayoutInflater.from(activity)
            .inflate(
                R.layout.layout_home_ad_layout,
                view.findViewById<RecyclerLayout>(R.id.home_recycler_layout),
                false
            )
        val adPager = adHeaderView.findViewById<ViewPager>(R.id.view_pager)
        // The radio group in this layout is hidden, so it shows no page markers.
        val radioGroup = adHeaderView.findViewById<View>(R.id.radio_group)
        radioGroup.gone()
        // 16dp side padding with clipToPadding false lets neighbouring pages peek in at both
        // edges, and pageMargin leaves an 8dp gap between pages. For example, at density 3.0 the
        // padding is 48px and the gap 24px; toInt truncates any fraction.
        adPager.setPadding(16f.dpToPx().toInt(), 0, 16f.dpToPx().toInt(), 0)
        adPager.clipToPadding = false
        adPager.pageMargin = 8f.dpToPx().toInt()
        // Hidden until the ad list is loaded and not empty
        adHeaderView.gone()
        view.findViewById<RecyclerLayout>(R.id.home_recycler_layout)
            .addHeader(adHeaderView)

        val homeServiceView = LayoutInflater.from(activity)
            .inflate(
                R.layout.layout_home_service,
                view.findViewById<RecyclerLayout>(R.id.home_recycler_layout),
                false
            )
        // Tapping the service title switches a tab inside MainActivity; when the host is any other
        // activity, the tap does nothing.
        addToCompositeDisposable(RxView.clicks(homeServiceView.findViewById<LinearLayout>(R.id.home_service_title_text_view))
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (activity is MainActivity) {
                    (activity as MainActivity).switchToConvenientFragment("")
                }
            })
        // The inner service list uses two columns and pure scroll mode, so it only scrolls and
        // never triggers a refresh or load-more of its own.
        homeServiceView.findViewById<RecyclerLayout>(R.id.home_service_layout)
            .layoutManager = GridLayoutManager(activity, 2)
        homeServiceView.findViewById<RecyclerLayout>(R.id.home_service_layout)
            .refreshLayout.setEnablePureScrollMode(true)
        homeServiceView.findViewById<RecyclerLayout>(R.id.home_service_layout)
            .register(HomeService::class.java, HomeServiceItemBinder())
        view.findViewById<RecyclerLayout>(R.id.home_recycler_layout)
            .addHeader(homeServiceView)

        val homeNewsView = LayoutInflater.from(activity)
            .inflate(
                R.layout.layout_home_news,
                view.findViewById<RecyclerLayout>(R.id.home_recycler_layout),
                false
            )
        // The date is written once when the view is created; EEEE gives the full weekday name. A
        // refresh does not update it, and neither does passing midnight.
        homeNewsView.findViewById<TextView>(R.id.date_text_view).text =
            System.currentTimeMillis().toTimeString("yyyy年MM月dd日 EEEE")
        addToCompositeDisposable(RxView.clicks(homeNewsView.findViewById<LinearLayout>(R.id.home_news_title_layout))
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(context, NewsActivity::class.java))
            })
        view.findViewById<RecyclerLayout>(R.id.home_recycler_layout)
            .addHeader(homeNewsView)

        // Opens search; it needs no login.
        addToCompositeDisposable(RxView.clicks(view.findViewById<TextView>(R.id.home_search_layout))
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(context, SearchActivity::class.java))
            })
        // The message button requires login, like most shortcuts, and otherwise opens the login
        // screen.
        RxView.clicks(view.findViewById<ImageButton>(R.id.home_message_button))
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (LoginLiveData.isLogin) {
                    startActivity(Intent(context, MessageActivity::class.java))
                } else {
                    startActivity(Intent(context, LoginActivity::class.java))
                }
            }
        // No screen opens here. The request for the given window-list code returns through
        // mainWindowListData, whose observer shows the matter popup.
        addToCompositeDisposable(RxView.clicks(governmentAffairsView.findViewById<LinearLayout>(R.id.consultation_layout))
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (LoginLiveData.isLogin) {
                    mainViewModel.getMainWindowList("zxsx")
                } else {
                    startActivity(Intent(context, LoginActivity::class.java))
                }
            })
        // Opens the government-affairs screen for signed-in users only.
        addToCompositeDisposable(RxView.clicks(governmentAffairsView.findViewById<TextView>(R.id.customer_service_layout))
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (LoginLiveData.isLogin) {
                    startActivity(Intent(context, GovernmentAffairsActivity::class.java))
                } else {
                    startActivity(Intent(context, LoginActivity::class.java))
                }
            })
        // Opens the full affairs list without any login check.
        addToCompositeDisposable(RxView.clicks(governmentAffairsView.findViewById<TextView>(R.id.intelligent_customer_service_layout))
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(context, AllGovernmentAffairsActivity::class.java))
            })
        // The print and video shortcuts open their screens directly, with no login check.
        addToCompositeDisposable(RxView.clicks(governmentAffairsView.findViewById<LinearLayout>(R.id.on_site_print_layout))
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(context, PrintingActivity::class.java))
            })
        addToCompositeDisposable(RxView.clicks(governmentAffairsView.findViewById<LinearLayout>(R.id.on_site_video_layout))
            .throttleFirst(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(context, VideoListActivity::class.java))
            })
        // Null results are ignored. The popup is anchored below the action bar only when it is not
        // already showing, so later results just swap its adapter. Null modules become an empty
        // list.
        mainViewModel.mainWindowListData.observe(this, Observer<HomeData> { homeData ->
            homeData ?: return@Observer
            if (!selectMatterPopup.isShowing) {
                selectMatterPopup.showAsDropDown(view.findViewById<LinearLayout>(R.id.action_bar_layout))
            }
            selectMatterPopup.setAdapter(homeData.modules ?: emptyList())
        })
        // Replaces the whole service grid with each non-null result, copied into a mutable list
        // for setItems.
        homeViewModel.homeServiceData.observe(this, Observer<List<HomeService>> { homeServiceList ->
            homeServiceList ?: return@Observer
            homeServiceView.findViewById<RecyclerLayout>(R.id.home_service_layout)
                .setItems(homeServiceList.toMutableList())
        })
        // An empty or null ad list returns early and leaves the header as it was. At first that
        // means hidden; after a refresh that returns nothing, it means still showing the earlier
        // ads. A non-empty list reveals the header and installs a fresh adapter.
        homeViewModel.adListData.observe(
            this,
            object : StatusObserver<AdResult>() {
                override fun onChanged(t: AdResult?) {
                    val adList = t?.adList ?: emptyList()
                    if (adList.isEmpty()) {
                        return
                    }
                    adHeaderView.visible()
                    adHeaderView.findViewById<IndicatorsViewPager>(R.id.ad_view_pager)
                        .adapter = AdPagerAdapter(adList)
                    // Scrolls to the top so the newly revealed carousel is in view instead of
                    // sitting above the current scroll position.
                    view.findViewById<RecyclerLayout>(R.id.home_recycler_layout)
                        .recycleView.scrollToPosition(0)
                }
            }
        )
        // Each result replaces the whole news list, since requests always start at index 0. A null
        // result or null items leaves the previous rows in place.
        newsViewModel.newsData.observe(
            this,
            object : StatusObserver<NewsResult>() {
                override fun onChanged(t: NewsResult?) {
                    val items = t?.items ?: return
                    view.findViewById<RecyclerLayout>(R.id.home_recycler_layout)
                        .setItems(items.toMutableList())
                }
            }
        )
        // The first loads are issued only after every observer above is registered, using the same
        // arguments as pull-to-refresh.
        homeViewModel.getHomeService()
        homeViewModel.getAdList(AdRequest(position = 1))
        newsViewModel.getNewsList(NewsRequest(startIndex = 0, isRecommend = "T"))
    }

    /**
     * Returns true when the back press was used up by dismissing the popup. Otherwise it returns
     * false so the host handles back as usual.
     */
    override fun onBackPressed(): Boolean =
        if (selectMatterPopup.isShowing) {
            selectMatterPopup.dismiss()
            true
        } else false
}
