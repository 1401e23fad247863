/*
 * Supplies the home screen's data: a fixed list of service entries built from local resources, and
 * an ad list fetched from the Api service. Both methods return nothing and publish their results
 * into the LiveData they are given. The ad request uses one cached Api instance that it shares
 * with the other repositories in this package.
 */
package com.melvitia.smartyc.gz.main.repository

import android.arch.lifecycle.MutableLiveData
import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.main.bean.AdRequest
import com.melvitia.smartyc.gz.main.bean.AdResult
import com.melvitia.smartyc.gz.main.bean.HomeService
import io.reactivex.schedulers.Schedulers

class HomeRepository : Repository(), IHomeRepository {

    /**
     * Parallel to names and descs. The loop walks these indices, so the other two arrays need at
     * least as many entries.
     */
    private val icons =
        arrayOf(R.drawable.home_shjf, R.drawable.home_bbfw, R.drawable.home_jtfw, R.drawable.home_lrf)

    private val names = arrayOf("生活缴费", "帮办服务", "家庭服务", "懒人福")

    private val descs = arrayOf("足不出户缴费无忧", "企业服务全能王", "您身边的全职保姆", "您的衣物洗护专家")

    override fun getHomeService(homeServiceData: MutableLiveData<List<HomeService>>) {
        val data = ArrayList<HomeService>()
        for (i in icons.indices) {
            data.add(HomeService(icons[i], names[i], descs[i]))
        }
        // postValue lets this run off the main thread, and observers get the four-entry list later
        // on the main thread.
        homeServiceData.postValue(data)
    }

    override fun getAdList(adRequest: AdRequest, adListData: StatusLiveData<AdResult>) {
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
        // Returns at once; the ad result or error reaches adListData asynchronously through
        // RxObserver.
        api
                .getAdList(adRequest)
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(RxObserver(adListData))
    }

}
