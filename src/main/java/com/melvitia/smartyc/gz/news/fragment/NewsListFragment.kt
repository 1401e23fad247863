/*
 * Shows a paged list of news for one type in a RecyclerLayout, loading the first page when data is
 * initialised and further pages when the user asks to load more. Every request goes through
 * NewsViewModel, and all results come back through the one observed newsData stream. The isRefresh
 * flag records which kind of request was sent last, so the observer knows whether to replace or
 * append items and whether to report through onFinishRefresh or close the load-more footer.
 */
package com.melvitia.smartyc.gz.news.fragment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.PAGE_SIZE
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.news.adapter.NewsItemBinder
import com.melvitia.smartyc.gz.news.bean.News
import com.melvitia.smartyc.gz.news.bean.NewsRequest
import com.melvitia.smartyc.gz.news.bean.NewsResult
import com.melvitia.smartyc.gz.news.model.NewsViewModel
import com.melvitia.smartyc.gz.news.repository.INewsRepository
import com.melvitia.smartyc.gz.news.repository.NewsRepository

class NewsListFragment : BaseFragment() {

    override val layoutRes = R.layout.fragment_news_list

    private val newsViewModel by lazy {
        ViewModelProviders
            .of(
                this,
                RepositoryModelFactory<INewsRepository>(
                    INewsRepository::class.java,
                    NewsRepository()
                )
            )
            .get(NewsViewModel::class.java)
    }

    /**
     * Starts true so the first load from onInitData is handled as a refresh: items are replaced
     * and onFinishRefresh is called.
     */
    private var isRefresh = true

    /**
     * Holds every page loaded so far; the whole list is passed to setItems after each result.
     */
    private val newsItems = arrayListOf<Any>()

    private val type by lazy { arguments?.getString(TYPE_KEY) }

    /**
     * Pages loaded so far; it is reset to 1 on a refresh and raised after each load-more that
     * returns items.
     */
    private var currentPageIndex = 1

    /**
     * Receives true when a refresh brings back items, and false on an error or a null result;
     * load-more results never reach it.
     */
    var onFinishRefresh: ((isSuccess: Boolean) -> Unit)? = null

    companion object {

        const val TYPE_KEY = "type_key"

        fun newFragment(type: String?): NewsListFragment {
            return NewsListFragment().apply {
                // The type is kept in the arguments and read lazily by the type property.
                arguments = bundleOf(TYPE_KEY to type)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With built-in pull-to-refresh and auto load-more off, refreshes come only from refresh()
        // and extra pages only from the load-more handler.
        getView()!!.findViewById<RecyclerLayout>(R.id.news_recycler_layout).refreshLayout
            .setEnableRefresh(false)
        getView()!!.findViewById<RecyclerLayout>(R.id.news_recycler_layout).refreshLayout
            .setEnableAutoLoadMore(false)
        getView()!!.findViewById<RecyclerLayout>(R.id.news_recycler_layout)
            .setOnLoadMore { _, _ ->
                isRefresh = false
                // The offset skips pages already loaded: with a PAGE_SIZE of 10 and an index of 2,
                // this asks for items 20 to 29.
                newsViewModel.getNewsList(NewsRequest(type, currentPageIndex * PAGE_SIZE, PAGE_SIZE))
            }
        getView()!!.findViewById<RecyclerLayout>(R.id.news_recycler_layout)
            .register(News::class.java, NewsItemBinder())
        newsViewModel.newsData.observe(viewLifecycleOwner, object : StatusObserver<NewsResult>() {
            override fun onError(error: Throwable) {
                super.onError(error)
                if (isRefresh) {
                    onFinishRefresh?.invoke(false)
                } else {
                    getView()!!.findViewById<RecyclerLayout>(R.id.news_recycler_layout)
                        .finishLoadMore(false)
                }
            }

            override fun onChanged(t: NewsResult?) {
                t?.items?.let {
                    if (isRefresh) {
                        newsItems.clear()
                        currentPageIndex = 1
                        onFinishRefresh?.invoke(true)
                        getView()!!.findViewById<RecyclerLayout>(R.id.news_recycler_layout)
                            .refreshLayout.setNoMoreData(it.size < PAGE_SIZE)
                    } else {
                        currentPageIndex += 1
                        getView()!!.findViewById<RecyclerLayout>(R.id.news_recycler_layout)
                            .finishLoadMore(true, it.size < PAGE_SIZE)
                    }
                    newsItems.addAll(it)
                    getView()!!.findViewById<RecyclerLayout>(R.id.news_recycler_layout)
                        .setItems(newsItems)
                } ?: kotlin.run {
                    if (isRefresh) {
                        onFinishRefresh?.invoke(false)
                    } else {
                        getView()!!.findViewById<RecyclerLayout>(R.id.news_recycler_layout)
                            .finishLoadMore(false, true)
                    }
                }
            }
        })
    }

    override fun onInitData() {
        super.onInitData()
        newsViewModel.getNewsList(NewsRequest(type, 0, PAGE_SIZE))
    }

    fun refresh() {
        // The page index is left as it is until the result arrives and onChanged resets it.
        isRefresh = true
        newsViewModel.getNewsList(NewsRequest(type, 0, PAGE_SIZE))
    }

}
