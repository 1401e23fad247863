/*
 * Builds the government-services screen: a header with service shortcuts and an ad pager, a tab
 * row, and a vertical list of service modules, loaded from two view models on each
 * pull-to-refresh. Incoming module data rebuilds the shared tag list, the tabs and the list
 * adapter together, so tag index, tab index and list position stay related: tab 0 is the "全部"
 * entry and tab k stands for module k-1. Tab selection scrolls the list and list scrolling selects
 * tabs, with the isScrolling flag stopping the two from driving each other. A tag overlay (rl_flow
 * together with MainActivity.view) offers the same tags and is only shown once the app bar has
 * fully collapsed.
 */
package com.melvitia.smartyc.gz.main.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.justcode.hxl.flowlayout.FlowLayout
import com.justcode.hxl.flowlayout.TagAdapter
import com.justcode.hxl.flowlayout.TagFlowLayout
import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.number.dpToPx
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.getStatusBarHeight
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.widget.IndicatorsViewPager
import com.melvitia.smartyc.corelib.XIAO_DUO_URL
import com.melvitia.smartyc.corelib.widget.ToolBar
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.main.MainActivity
import com.melvitia.smartyc.gz.main.SearchActivity
import com.melvitia.smartyc.gz.main.adater.AdPagerAdapter
import com.melvitia.smartyc.gz.main.bean.AdRequest
import com.melvitia.smartyc.gz.main.bean.AdResult
import com.melvitia.smartyc.gz.main.model.HomeViewModel
import com.melvitia.smartyc.gz.main.repository.HomeRepository
import com.melvitia.smartyc.gz.main.repository.IHomeRepository
import com.melvitia.smartyc.zw.inquiries.activity.PrintingActivity
import com.melvitia.smartyc.zw.main.adapter.GovernmentServiceAdapter
import com.melvitia.smartyc.zw.main.bean.Module
import com.melvitia.smartyc.zw.main.dialog.ConsultationDialog
import com.melvitia.smartyc.zw.main.model.MainViewModel
import com.melvitia.smartyc.zw.main.repository.IMainRepository
import com.melvitia.smartyc.zw.main.repository.MainRepository
import com.melvitia.smartyc.zw.videoNow.VideoListActivity
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class GovernmentAffairs2Fragment : BaseFragment() {

    override val layoutRes: Int
        get() = R.layout.fragment_government_affairs_2

    /**
     * Both view models are created on first use and scoped to this fragment, each through a
     * factory that supplies its repository.
     */
    private val mainViewModel: MainViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IMainRepository::class.java, MainRepository()))
            .get(MainViewModel::class.java)
    }
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IHomeRepository::class.java, HomeRepository()))
            .get(HomeViewModel::class.java)
    }

    /**
     * Set in onViewCreated and used by the tag adapter to inflate tag views, so initChoseView must
     * run after it.
     */
    var mInflater: LayoutInflater? = null

    var tagAdapter: TagAdapter<String>? = null

    /**
     * Holds a tab index when set from the tag overlay, but a list position once the tab listener
     * has subtracted one from it.
     */
    var currentTag = 0

    var mLayoutManager: LinearLayoutManager? = null

    /**
     * True only while onScrolled selects a tab, so onTabSelected skips scrolling the list back.
     */
    var isScrolling: Boolean = false

    /**
     * Index 0 is always "全部", followed by the names of modules whose name is not null; it feeds
     * both the tabs and the overlay tags.
     */
    var tagList: ArrayList<String> = ArrayList()

    /**
     * Replaced, not filled, by the module observer whenever the result has a non-null module list.
     */
    var moduleList: ArrayList<Module> = ArrayList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Padding by the status bar height keeps the content below a translucent status bar on API
        // 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setPadding(0, getStatusBarHeight(), 0, 0)
        }


        mInflater = LayoutInflater.from(activity)
        view.findViewById<ToolBar>(R.id.toolbar).setTitle(getString(R.string.government_hall))

        view.findViewById<ImageView>(R.id.iv_right_soushuo).visible()
        view.findViewById<ImageView>(R.id.iv_right_soushuo).setOnClickListener {
            val bundle = bundleOf("search_type_key" to "0")
            val intent = Intent(context, SearchActivity::class.java)
            bundle?.let { intent.putExtras(it) }
            startActivity(intent)
        }

        // Tapping the overlay or the activity's shared view hides both, so they always close
        // together.
        view.findViewById<RelativeLayout>(R.id.rl_flow).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rl_flow).gone()
            MainActivity.view?.gone()
        }

        MainActivity.view?.setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rl_flow).gone()
            it.gone()
        }

        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // The refresh only starts both requests; results arrive later through the observers
            // set up in initRecycleView and initADlist.
            mainViewModel.getMainWindowList2("gov")
            homeViewModel.getAdList(AdRequest(position = 2))
            // The refresh indicator finishes as a success right away, without waiting for either
            // request to return.
            it.finishRefresh(true)
        }

        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            // Load-more always ends as failed, so the list never pages.
            it.finishLoadMore(false)
        }

        // Starts the first load through the refresh listener above.
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()

        initRecycleView()
        initADlist()
        initAppBarLayout()

    }

    /**
     * Builds the tag adapter the first time the overlay is opened and only refreshes it with
     * tagList on later calls. Tag 0 ("全部") is drawn blue and all others black. Picking a tag hides
     * the overlay and selects the tab at the same index, which works because tabs are built from
     * the same tagList in the same order.
     */
    private fun initChoseView() {
        if (tagAdapter == null) {
            tagAdapter = object : TagAdapter<String>(tagList) {
                override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                    val tv = mInflater?.inflate(
                        R.layout.zw_chose_tag_item,
                        view!!.findViewById<TagFlowLayout>(R.id.tag_flowlayout),
                        false
                    ) as TextView
                    tv.text = t
                    if (position == 0)
                        tv.setTextColor(Color.parseColor("#4672F6"))
                    else
                        tv.setTextColor(Color.parseColor("#000000"))
                    return tv
                }
            }
            view!!.findViewById<TagFlowLayout>(R.id.tag_flowlayout).adapter = tagAdapter
            view!!.findViewById<TagFlowLayout>(R.id.tag_flowlayout).setOnSelectListener {
                // Deselecting the current tag gives an empty set, which is ignored so the tab
                // stays as it is.
                if (it.isNullOrEmpty())
                    return@setOnSelectListener
                currentTag = it.toIntArray()[0]
                Log.d("Government2Fragment", "选中了$currentTag")
                view!!.findViewById<RelativeLayout>(R.id.rl_flow).gone()
                MainActivity.view?.gone()
                view!!.findViewById<TabLayout>(R.id.government_tab_layout)?.getTabAt(currentTag)?.select()
            }
        } else {
            view!!.findViewById<TagFlowLayout>(R.id.tag_flowlayout).adapter.update(tagList)
        }
    }

    fun initAppBarLayout() {
        view!!.findViewById<TextView>(R.id.tv_zhinengkefu).setOnClickListener {
            val bundle = bundleOf(
                "url_key" to XIAO_DUO_URL
            )
            val intent = Intent(context, ZwWebViewActivity::class.java)
            bundle?.let { intent.putExtras(it) }
            startActivity(intent)
        }

        view!!.findViewById<TextView>(R.id.tv_rengong).setOnClickListener {
            // The dialog is created with an empty vararg array and is only shown while the
            // fragment is attached to an activity.
            activity?.run { ConsultationDialog(this, *emptyArray()).show() }
        }

        view!!.findViewById<TextView>(R.id.tv_xianchangdayin).setOnClickListener {
            startActivity(
                Intent(
                    context,
                    PrintingActivity::class.java
                )
            )
        }

        view!!.findViewById<TextView>(R.id.tv_xianchangshiping).setOnClickListener {
            startActivity(
                Intent(
                    context,
                    VideoListActivity::class.java
                )
            )
        }

        // These locals are captured by both the "more" click handler and the offset listener
        // below, so they persist across callbacks. isExpanded is true whenever the app bar is not
        // fully collapsed.
        var isExpanded = false

        var isClick2Expended = false

        // If the bar is open, the click collapses it and leaves isClick2Expended true so the
        // offset listener shows the overlay once collapse finishes. If the bar is already
        // collapsed, the overlay is shown at once and the flag is cleared. The button is disabled
        // for the duration of the handler.
        view!!.findViewById<ImageView>(R.id.iv_government_more).setOnClickListener {
            it.isEnabled = false
            isClick2Expended = true
            if (isExpanded) view!!.findViewById<AppBarLayout>(R.id.appbar).setExpanded(false)
            if (!isExpanded) {
                view!!.findViewById<RelativeLayout>(R.id.rl_flow).visible()
                MainActivity.view?.visible()
            }
            if (view!!.findViewById<RelativeLayout>(R.id.rl_flow).visibility == View.VISIBLE)
                isClick2Expended = false
            initChoseView()
            it.isEnabled = true
            Log.d("Government2Fragment", "iv_government_more:$isClick2Expended")
        }

        view!!.findViewById<AppBarLayout>(R.id.appbar)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                val height = view!!.findViewById<LinearLayout>(R.id.ll_appbar).height
                // verticalOffset goes from 0 down to minus the header height, so the bar is fully
                // collapsed exactly when the sum is 0. For example, a header height of 600 with an
                // offset of -600 gives 0.
                if (height + verticalOffset == 0) {
                    if (isClick2Expended) {
                        view!!.findViewById<RelativeLayout>(R.id.rl_flow).visible()
                        MainActivity.view?.visible()
                        Log.d("Government2Fragment", "isClick2Expended:$isClick2Expended")
                    }

                    isExpanded = false
                    // The pending request is cleared on every full collapse, so collapsing by
                    // dragging after a click still consumes it.
                    isClick2Expended = false
                } else {
                    isExpanded = true
                }
            })

        view!!.findViewById<TabLayout>(R.id.government_tab_layout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                currentTag = tab?.position ?: return
                Log.d("government_layout", "tab_layout:" + currentTag.toString())
                // Tab k maps to list position k-1, and tab 0 maps to position 0, so "全部" and the
                // first module both scroll to the top. For example, tab 3 scrolls to module 2.
                if (currentTag > 0) currentTag -= 1
                if (!isScrolling) {
                    mLayoutManager?.scrollToPositionWithOffset(currentTag, 0)
                    mLayoutManager?.stackFromEnd = false
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    fun initADlist() {

        // The pager's own indicator group is hidden. Side padding of 16dp with clipToPadding off
        // lets the neighbouring ads show at the edges, and the pages are 8dp apart.
        view!!.findViewById<IndicatorsViewPager>(R.id.government_ad_pager)
            .findViewById<View>(R.id.radio_group).gone()
        view!!.findViewById<IndicatorsViewPager>(R.id.government_ad_pager)
            .findViewById<ViewPager>(R.id.view_pager).apply {
                setPadding(16f.dpToPx().toInt(), 0, 16f.dpToPx().toInt(), 0)
                clipToPadding = false
                pageMargin = 8f.dpToPx().toInt()
            }
        // The pager stays hidden until a non-empty ad list arrives. An empty result returns early
        // and leaves it as it was.
        view!!.findViewById<IndicatorsViewPager>(R.id.government_ad_pager).gone()

        homeViewModel.adListData.observe(viewLifecycleOwner, object : StatusObserver<AdResult>() {
            override fun onChanged(t: AdResult?) {
                val list = t?.adList ?: emptyList()
                if (list.isEmpty()) return
                view!!.findViewById<IndicatorsViewPager>(R.id.government_ad_pager).visible()
                view!!.findViewById<IndicatorsViewPager>(R.id.government_ad_pager).setAdapter(AdPagerAdapter(list))
            }
        })
        // Requests the ads for position 2; the refresh listener asks for the same position.
        homeViewModel.getAdList(AdRequest(position = 2))
    }


    fun initRecycleView() {
        // The adapter gets moduleList once here, but the observer later replaces that field and
        // passes the new list in through update.
        val recycleAdapter = GovernmentServiceAdapter(moduleList, activity!!)
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        view!!.findViewById<RecyclerView>(R.id.recycler_layout).layoutManager = manager
        mainViewModel.mainWindowListData.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            tagList.clear()
            // The tabs are rebuilt from scratch on every result, so old tabs never mix with the
            // new modules.
            view!!.findViewById<TabLayout>(R.id.government_tab_layout).removeAllTabs()
            tagList.add("全部")
            it.modules?.let { modules -> moduleList = modules as ArrayList<Module> }

            it.modules?.forEach {
                it.name?.let { title -> tagList.add(title) }
            }

            recycleAdapter.update(moduleList)

            tagList.forEach {
                val tab = view!!.findViewById<TabLayout>(R.id.government_tab_layout).newTab()
                tab.text = it
                // Each tab is added as selected, which fires onTabSelected for each one in turn
                // and leaves the last tab selected.
                view!!.findViewById<TabLayout>(R.id.government_tab_layout).addTab(tab, true)
            }

            //添加完tab后延迟重新选中第一个tab
            view!!.findViewById<TabLayout>(R.id.government_tab_layout).postDelayed({
                // The delayed select then moves the selection back to tab 0 after 100 ms, once all
                // tabs are in place.
                view!!.findViewById<TabLayout>(R.id.government_tab_layout).getTabAt(0)?.select()
            }, 100)

        })

        view!!.findViewById<RecyclerView>(R.id.recycler_layout).adapter = recycleAdapter

        mLayoutManager =
            view!!.findViewById<RecyclerView>(R.id.recycler_layout).layoutManager as LinearLayoutManager

        // Starts the list at the top with normal top-down stacking; onTabSelected applies the same
        // stacking setting after each scroll.
        mLayoutManager?.scrollToPositionWithOffset(0, 0)

        mLayoutManager?.stackFromEnd = false

        view!!.findViewById<RecyclerView>(R.id.recycler_layout).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (mLayoutManager == null) return
                /**
                 * 标记由滑动列表触发的tab选中，避免选中tab时再反向滚动列表
                 */
                isScrolling = true

                // This is the reverse of the tab mapping: the first visible position p selects tab
                // p+1, except position 0, which selects tab 0. For example, a first visible item
                // at position 2 selects tab 3.
                if (mLayoutManager?.findFirstVisibleItemPosition() == 0) {
                    Log.d("government_layout", "recycler:" + 0)
                    view!!.findViewById<TabLayout>(R.id.government_tab_layout).getTabAt(0)?.select()
                } else {
                    Log.d("government_layout", "recycler:" + (mLayoutManager!!.findFirstVisibleItemPosition() + 1).toString())
                    view!!.findViewById<TabLayout>(R.id.government_tab_layout)
                        .getTabAt(mLayoutManager!!.findFirstVisibleItemPosition() + 1)?.select()
                }

                // Reset right after the selection, because onTabSelected runs synchronously inside
                // select().
                isScrolling = false

            }

        })

    }

}
