/*
 * Forwards news list and news type requests to the repository, together with the LiveData holder
 * it should fill. Callers read the results by observing newsData or newsTypeData.
 */
package com.melvitia.smartyc.gz.news.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.news.bean.NewsRequest
import com.melvitia.smartyc.gz.news.bean.NewsResult
import com.melvitia.smartyc.gz.news.bean.NewsType
import com.melvitia.smartyc.gz.news.repository.INewsRepository

class NewsViewModel(private val repository: INewsRepository) :
    RepositoryViewModel<INewsRepository>(repository) {

    val newsData by lazy { StatusLiveData<NewsResult>() }

    val newsTypeData by lazy { StatusLiveData<List<NewsType>>() }

    fun getNewsList(newsRequest: NewsRequest) {
        // Nothing is returned here; the result reaches newsData.
        repository.getNewsList(newsRequest, newsData)
    }

    fun getNewsType() {
        repository.getNewsType(newsTypeData)
    }

}
