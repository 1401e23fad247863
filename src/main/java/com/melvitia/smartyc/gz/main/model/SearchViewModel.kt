/*
 * Routes keyword-list and keyword-search requests to the repository. Each request writes into its
 * own holder, so the two results are observed separately.
 */
package com.melvitia.smartyc.gz.main.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.main.bean.KeyWord
import com.melvitia.smartyc.gz.main.bean.SearchResult
import com.melvitia.smartyc.gz.main.repository.ISearchRepository

class SearchViewModel(private val repository: ISearchRepository) :
    RepositoryViewModel<ISearchRepository>(repository) {

    val keyWordsData: StatusLiveData<List<KeyWord>> by lazy { StatusLiveData<List<KeyWord>>() }
    val searchResultData: StatusLiveData<SearchResult> by lazy { StatusLiveData<SearchResult>() }

    fun getKeyWords() {
        repository.getKeyWords(keyWordsData)
    }

    /**
     * The keyword string is passed through as given, and every search publishes to the same
     * searchResultData.
     */
    fun searchByKeyWords(keyWord: String) {
        repository.searchByKeyWords(keyWord, searchResultData)
    }
}
