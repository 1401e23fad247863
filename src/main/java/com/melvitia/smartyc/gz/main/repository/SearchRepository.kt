/*
 * Backs search: fetches the keyword list and runs a keyword search, and each call publishes its
 * result asynchronously into the StatusLiveData it is given. Both methods obtain the Api the same
 * way, so a change to the caching block must be made in each.
 */
package com.melvitia.smartyc.gz.main.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.main.bean.KeyWord
import com.melvitia.smartyc.gz.main.bean.SearchResult
import io.reactivex.schedulers.Schedulers

class SearchRepository :Repository(),ISearchRepository{
    override fun getKeyWords(keyWordsData: StatusLiveData<List<KeyWord>>) {
        // Reuse the cached Retrofit service, creating it on first use
        val api = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val service = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = service
                service
            } else {
                // The cast assumes that whatever is stored under this key is an Api; anything else
                // would throw ClassCastException here.
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }
        api
            .getKeyWords()
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(keyWordsData))
    }

    override fun searchByKeyWords(keyWord: String, searchResultData: StatusLiveData<SearchResult>) {
        // Reuse the cached Retrofit service, creating it on first use
        val api = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val service = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }
        api
            .searchByKeyWords(keyWord)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(searchResultData))
    }

}
