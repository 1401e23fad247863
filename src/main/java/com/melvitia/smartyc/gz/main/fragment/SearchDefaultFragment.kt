/*
 * Shows the default state of the search screen: a locally stored list of past queries and a set of
 * keyword tags loaded through SearchViewModel. onViewCreated decodes the stored JSON history into
 * searchHistoryList and renders it. It then wires the clear button and the keyword observer, and
 * asks the view model for keywords. Tapping a history item or a tag passes its text to the host's
 * search method, but only when the host is a SearchActivity. addHistory and clearHistory keep
 * searchHistoryList and the stored JSON string in step, and both push a fresh copy of the list to
 * the recycler view.
 */
package com.melvitia.smartyc.gz.main.fragment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.view.RxView
import com.justcode.hxl.flowlayout.FlowLayout
import com.justcode.hxl.flowlayout.TagAdapter
import com.justcode.hxl.flowlayout.TagFlowLayout
import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.widget.WrapRecyclerView
import com.melvitia.smartyc.corelib.widget.CommonStringItemBinder
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.main.SearchActivity
import com.melvitia.smartyc.gz.main.bean.KeyWord
import com.melvitia.smartyc.gz.main.model.SearchViewModel
import com.melvitia.smartyc.gz.main.repository.ISearchRepository
import com.melvitia.smartyc.gz.main.repository.SearchRepository

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class SearchDefaultFragment : BaseFragment(){
    override val layoutRes = R.layout.fragment_search_default
    /**
     * Created on first use, with a factory that supplies a new SearchRepository as the
     * ISearchRepository dependency.
     */
    private val searchViewModel by lazy {
        ViewModelProviders.of(
            this,
            RepositoryModelFactory(ISearchRepository::class.java, SearchRepository())
        ).get(SearchViewModel::class.java)
    }

    // Search history persisted as a JSON array of strings
    private var searchHistoryJson by PropertyBySharedPref(default = "")
    /**
     * Keeps entries in insertion order with no duplicates. When stored JSON parses, the decoded
     * list replaces this one.
     */
    private var searchHistoryList = ArrayList<String>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A tapped history string goes to the host activity. Nothing happens if the fragment is
        // not attached to a SearchActivity.
        val itemBinder = CommonStringItemBinder(false).apply {
            itemCheck = { item, _ ->
                (activity as? SearchActivity)?.search(item)
            }
        }
        getView()!!.findViewById<WrapRecyclerView>(R.id.search_history_recycler_view).let {
            it.register(String::class.java, itemBinder)
        }

        // An empty stored string means there is no history, so the whole history section is
        // hidden.
        if (searchHistoryJson.isEmpty()) {
            getView()!!.findViewById<LinearLayout>(R.id.search_history_history).gone()
        } else {
            getView()!!.findViewById<LinearLayout>(R.id.search_history_history).visible()
            // If the stored text fails to parse, the section is hidden. searchHistoryList then
            // keeps its empty initial value, because the assignment never runs.
            try {
                searchHistoryList = Gson().fromJson(
                    searchHistoryJson,
                    object : TypeToken<ArrayList<String>>() {}.type
                )

                getView()!!.findViewById<WrapRecyclerView>(R.id.search_history_recycler_view).let {
                    // A copy is passed, so later edits to searchHistoryList do not change the
                    // adapter's items directly.
                    it.setItems(searchHistoryList.toMutableList())
                }
            } catch (e: Exception) {
                getView()!!.findViewById<LinearLayout>(R.id.search_history_history).gone()
            }
        }

        // throttleFirst lets the first click in each one-second window through and drops the rest,
        // so rapid taps clear the history only once.
        RxView.clicks(getView()!!.findViewById<TextView>(R.id.clear_history_button))
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { clearHistory() }

        // Bound to viewLifecycleOwner, so updates stop once the fragment's view is destroyed.
        searchViewModel.keyWordsData.observe(viewLifecycleOwner, object : StatusObserver<List<KeyWord>>() {
            override fun onChanged(data: List<KeyWord>?) {
                data?.let { list->
                    getView()!!.findViewById<TagFlowLayout>(R.id.key_word_layout).apply {
                        // Each tag is a TextView inflated from layout_key_word_item that shows the
                        // keyword, or empty text for a null item.
                        adapter = object : TagAdapter<KeyWord>(list) {
                            override fun getView(
                                parent: FlowLayout?,
                                position: Int,
                                item: KeyWord?
                            ): View {
                                return (LayoutInflater.from(this@SearchDefaultFragment.context).inflate(
                                    R.layout.layout_key_word_item,
                                    parent,
                                    false
                                )as TextView).also {
                                    it.text = item?.keyWord
                                }
                            }
                        }
                    }.apply {
                        setOnTagClickListener(object : TagFlowLayout.OnTagClickListener{
                            override fun onTagClick(
                                view: View?,
                                position: Int,
                                parent: FlowLayout?
                            ): Boolean {
                                (activity as? SearchActivity)?.search(list[position].keyWord?:return true)
                                // A keyword with null text returns early without searching. In
                                // both paths the click is reported as handled.
                                return true
                            }
                        })

                    }
                }
            }
        })

        // Starts the keyword load after the observer is attached, and results reach the tag layout
        // through that observer.
        searchViewModel.getKeyWords()
    }

    /**
     * Empties both the list and the stored string, so the next onViewCreated finds nothing and
     * hides the section.
     */
    private fun clearHistory() {
        searchHistoryList.clear()
        searchHistoryJson = ""

        getView()!!.findViewById<WrapRecyclerView>(R.id.search_history_recycler_view).let {
            it.setItems(searchHistoryList.toMutableList())
        }

        getView()!!.findViewById<LinearLayout>(R.id.search_history_history).gone()
    }

    /**
     * Call this only while the view exists, because every lookup uses getView()!!. Example: with
     * history [a, b], adding b only re-shows the section. Adding c stores ["a","b","c"] and
     * refreshes the list.
     */
    fun addHistory(history: String) {
        if (getView()!!.findViewById<LinearLayout>(R.id.search_history_history).visibility == View.GONE) {
            getView()!!.findViewById<LinearLayout>(R.id.search_history_history).visible()
        }

        if (!searchHistoryList.contains(history)) {
            searchHistoryList.add(history)
        } else {
            return
        }

        searchHistoryJson = Gson().toJson(searchHistoryList)

        getView()!!.findViewById<WrapRecyclerView>(R.id.search_history_recycler_view).let {
            it.setItems(searchHistoryList.toMutableList())
        }
    }

}
