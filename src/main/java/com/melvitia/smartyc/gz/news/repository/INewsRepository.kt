/*
 * Sets out the news data contract. Each method returns nothing and takes a StatusLiveData to hand
 * its result to, so callers watch that object for the news list or news types.
 */
package com.melvitia.smartyc.gz.news.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.news.bean.NewsRequest
import com.melvitia.smartyc.gz.news.bean.NewsResult
import com.melvitia.smartyc.gz.news.bean.NewsType

interface INewsRepository : IRepository {
    /**
     * 获取新闻列表
     */
    fun getNewsList(
        newsRequest: NewsRequest,
        newsData: StatusLiveData<NewsResult>
    )

    /**
     * 获取新闻类型列表
     */
    fun getNewsType(
        newsTypeData: StatusLiveData<List<NewsType>>
    )
}
