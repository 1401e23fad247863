/*
 * Fetches news lists and news types through one Retrofit Api service, reused from the shared
 * ApiService cache under the Api class name. Each method first gets or creates that service under
 * a lock. It then passes the call through toMain with the io scheduler and
 * HttpResultHandle.handle(). Finally it subscribes an RxObserver built around the caller's
 * StatusLiveData. Nothing is returned; results arrive only through that StatusLiveData.
 */
package com.melvitia.smartyc.gz.news.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.news.bean.NewsRequest
import com.melvitia.smartyc.gz.news.bean.NewsResult
import com.melvitia.smartyc.gz.news.bean.NewsType
import io.reactivex.schedulers.Schedulers

class NewsRepository : Repository(), INewsRepository {


    override fun getNewsList(
        newsRequest: NewsRequest,
        newsData: StatusLiveData<NewsResult>
    ) {
        // 从缓存获取 Api 服务实例，没有则创建并缓存
        val api = synchronized(ApiService.retrofitServiceCache) {
            // Checking and storing happen in one synchronized block on the shared cache, so two
            // threads cannot both create a service and overwrite each other's entry.
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val service = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = service
                service
            } else {
                // The cast holds only if whatever sits under this key is an Api instance; the
                // branch above stores exactly that.
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }
        // The request runs with the io scheduler given to toMain. The response then passes
        // HttpResultHandle.handle() before the RxObserver writes it into newsData.
        api.getNewsList(newsRequest)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(newsData))
    }

    /**
     * Uses the same cache lookup and pipeline as getNewsList, but the call takes no request
     * argument.
     */
    override fun getNewsType(newsTypeData: StatusLiveData<List<NewsType>>) {
        // 从缓存获取 Api 服务实例，没有则创建并缓存
        val api = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val service = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }
        api.getNewsType()
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(newsTypeData))
    }

}
