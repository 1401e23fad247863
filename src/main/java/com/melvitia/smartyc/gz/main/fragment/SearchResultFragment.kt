/*
 * Shows keyword search results in a refreshable list and groups business, service and news entries
 * under string header rows, with the groups picked by the search type argument. onViewCreated
 * reads the keyword, registers one item binder per row class, observes the view model's result
 * data and then starts the first search. Pull-to-refresh and search() send the query through the
 * same view model, so every response reaches the one observer. That observer rebuilds the shared
 * itemList from scratch each time and hands it to the list.
 */
package com.melvitia.smartyc.gz.main.fragment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View

import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.main.adater.SearchResultGovernmentAffairsItemBinder
import com.melvitia.smartyc.gz.main.adater.SearchResultServiceItemBinder
import com.melvitia.smartyc.gz.main.adater.SearchResultTypeItemBinder
import com.melvitia.smartyc.gz.main.bean.SearchResult
import com.melvitia.smartyc.gz.main.bean.Service
import com.melvitia.smartyc.gz.main.model.SearchViewModel
import com.melvitia.smartyc.gz.main.repository.ISearchRepository
import com.melvitia.smartyc.gz.main.repository.SearchRepository
import com.melvitia.smartyc.gz.news.adapter.NewsItemBinder
import com.melvitia.smartyc.gz.news.bean.News
import com.melvitia.smartyc.zw.main.bean.Business

class SearchResultFragment : BaseFragment() {
    override val layoutRes = R.layout.fragment_search_result
    private var keyWord: String?=null
    /**
     * Created on first use and bound to this fragment. The factory supplies a SearchRepository as
     * the ISearchRepository.
     */
    private val searchViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(ISearchRepository::class.java,SearchRepository())).get(SearchViewModel::class.java )
    }

    /**
     * Read once, on first use. "0", "1" and "2" each limit results to one group, while null or any
     * other value shows all three groups.
     */
    private val searchType:String? by lazy {
        arguments?.getString(SEARCH_TYPE_KEY,null)
    }


    /**
     * Reused for every response and cleared before each rebuild, so it holds only the latest
     * result.
     */
    private val itemList:ArrayList<Any> = ArrayList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The keyword is read before the binders below are built because each binder receives it
        // when constructed. With a null keyword no search runs and the binders get null.
        keyWord = arguments?.getString(KEY_WORD_KEY,null)

        val refreshLayout = getView()!!.findViewById<RecyclerLayout>(R.id.search_result_recycler_layout).getRefreshLayout()
        // Only pull-to-refresh is enabled, because results arrive in one response with no further
        // pages.
        refreshLayout.setEnableLoadMore(false)
        getView()!!.findViewById<RecyclerLayout>(R.id.search_result_recycler_layout).setOnRefresh { _ ->
            keyWord?.let {
                searchViewModel.searchByKeyWords(it)
            }
        }
        // Header rows are plain Strings, so this binder renders the group titles the observer
        // inserts.
        getView()!!.findViewById<RecyclerLayout>(R.id.search_result_recycler_layout).register(String::class.java,SearchResultTypeItemBinder())
        getView()!!.findViewById<RecyclerLayout>(R.id.search_result_recycler_layout).register(
            Business::class.java,SearchResultGovernmentAffairsItemBinder(keyWord))
        getView()!!.findViewById<RecyclerLayout>(R.id.search_result_recycler_layout).register(
            Service::class.java,SearchResultServiceItemBinder(keyWord))

        getView()!!.findViewById<RecyclerLayout>(R.id.search_result_recycler_layout).register(News::class.java,NewsItemBinder(keyWord))

        searchViewModel.searchResultData.observe(this,object :StatusObserver<SearchResult>(){
            override fun onError(error: Throwable) {
                super.onError(error)
                // Ends the refresh indicator and marks it as failed; the items already shown stay
                // in place.
                getView()!!.findViewById<RecyclerLayout>(R.id.search_result_recycler_layout).finishRefresh(false)
            }
            override fun onChanged(t: SearchResult?) {
                // The refresh is marked successful even when t is null, and in that case the
                // previous items stay unchanged.
                getView()!!.findViewById<RecyclerLayout>(R.id.search_result_recycler_layout).finishRefresh(true)
                if(t!=null)
                {
                    itemList.clear()
                    when(searchType)
                    {
                        "0"->{
                          t.businessList?.let {
                              // A header is added only for a non-empty group, so a null or empty
                              // group leaves no title row. For example, three businesses give four
                              // rows: the header, then the three items.
                              if (it.isNotEmpty()) {
                                  itemList.add("政务")
                                  itemList.addAll(it)
                              }
                          }

                            getView()!!.findViewById<RecyclerLayout>(R.id.search_result_recycler_layout).setItems(itemList)
                        }

                        "1"->{
                            t.servicesList?.let {
                                if (it.isNotEmpty()) {
                                    itemList.add("便民服务")
                                    itemList.addAll(it)
                                }
                            }
                            getView()!!.findViewById<RecyclerLayout>(R.id.search_result_recycler_layout).setItems(itemList)
                        }

                        "2"->{
                            t.newsList?.let {
                                if (it.isNotEmpty()) {
                                    itemList.add("看点咨询")
                                    itemList.addAll(it)
                                }
                            }
                            getView()!!.findViewById<RecyclerLayout>(R.id.search_result_recycler_layout).setItems(itemList)
                        }
                        else->{
                            // The groups keep a fixed order: business, then services, then news.
                            // For example, 2 businesses, 0 services and 1 news item give 5 rows:
                            // business header, 2 items, news header, 1 item.
                            t.businessList?.let {
                                if (it.isNotEmpty()) {
                                    itemList.add("政务")
                                    itemList.addAll(it)
                                }
                            }

                            t.servicesList?.let {
                                if (it.isNotEmpty()) {
                                    itemList.add("便民服务")
                                    itemList.addAll(it)
                                }
                            }

                            t.newsList?.let {
                                if (it.isNotEmpty()) {
                                    itemList.add("看点咨询")
                                    itemList.addAll(it)
                                }
                            }
                            // If every group is null or empty, an empty list is set, which clears
                            // the earlier results.
                            getView()!!.findViewById<RecyclerLayout>(R.id.search_result_recycler_layout).setItems(itemList)
                        }

                    }
                }
            }
        })

        // The first search runs after the observer is attached, so its result is handled there.
        keyWord?.let {
            searchViewModel.searchByKeyWords(it)
        }
    }

    /**
     * Needs the fragment's view to exist, since getView()!! fails otherwise. Storing the keyword
     * makes later pull-to-refresh repeat the new query.
     */
    fun search(keyWord:String)
    {
        this.keyWord = keyWord
        // The item binders hold the keyword they highlight, so they are registered again with the new one.
        getView()!!.findViewById<RecyclerLayout>(R.id.search_result_recycler_layout).apply {
            register(Business::class.java, SearchResultGovernmentAffairsItemBinder(keyWord))
            register(Service::class.java, SearchResultServiceItemBinder(keyWord))
            register(News::class.java, NewsItemBinder(keyWord))
        }
        searchViewModel.searchByKeyWords(keyWord)
    }

    companion object {
        /**
         * Bundle keys that callers use to pass the keyword and the search type in the fragment's
         * arguments.
         */
        const val KEY_WORD_KEY = "key_word_key"
        const val SEARCH_TYPE_KEY = "search_type_key"
    }
}
