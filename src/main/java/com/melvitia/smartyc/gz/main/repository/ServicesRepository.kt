/*
 * Loads the services list and the weather. Each method takes the cached Api from
 * ApiService.retrofitServiceCache, creating and storing it on first use. It then runs its request
 * through toMain and HttpResultHandle before RxObserver delivers the result or error to the given
 * StatusLiveData.
 */
package com.melvitia.smartyc.gz.main.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.main.bean.ServiceResult
import com.melvitia.smartyc.gz.main.bean.Weather
import io.reactivex.schedulers.Schedulers

class ServicesRepository : Repository(), IServicesRepository {
    /**
     * Returns without waiting; serviceInfoListData changes only when the request completes.
     */
    override fun getServices(serviceInfoListData: StatusLiveData<ServiceResult>) {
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
            .getServices()
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(serviceInfoListData))
    }

    override fun getWeather(weatherData: StatusLiveData<Weather>) {
        // Reuse the cached Retrofit service, creating it on first use
        val api = synchronized(ApiService.retrofitServiceCache) {
            // Keyed by the Api class name, so this is the same entry that the home, lazy and
            // search repositories read and fill.
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val service = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }
        api
            .weather("101040100")
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(weatherData))
    }
}
