/*
 * Contract for the services list and the weather, each result delivered into the StatusLiveData
 * passed by the caller.
 */
package com.melvitia.smartyc.gz.main.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.main.bean.ServiceResult
import com.melvitia.smartyc.gz.main.bean.Weather

interface IServicesRepository : IRepository {
    fun getServices(serviceInfoListData: StatusLiveData<ServiceResult>)
    fun getWeather(weatherData: StatusLiveData<Weather>)
}
