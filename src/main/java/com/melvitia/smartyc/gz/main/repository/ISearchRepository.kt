/*
 * Contract for search data: one call fetches the keyword list and the other runs a search for a
 * given keyword, and both publish into the supplied StatusLiveData.
 */
package com.melvitia.smartyc.gz.main.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.main.bean.KeyWord
import com.melvitia.smartyc.gz.main.bean.SearchResult

interface ISearchRepository : IRepository {
    fun getKeyWords(keyWordsData: StatusLiveData<List<KeyWord>>)
    fun searchByKeyWords(keyWord: String, searchResultData: StatusLiveData<SearchResult>)
}
