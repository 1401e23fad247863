/*
 * Loads the services list and the weather separately, each through the repository into its own
 * lazily created holder. Neither call depends on the other in this class.
 */
package com.melvitia.smartyc.gz.main.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.main.bean.ServiceResult
import com.melvitia.smartyc.gz.main.bean.Weather
import com.melvitia.smartyc.gz.main.repository.IServicesRepository

class ServicesViewModel(private val repository: IServicesRepository) : RepositoryViewModel<IServicesRepository>(repository) {

    val servicesData: StatusLiveData<ServiceResult> by lazy { StatusLiveData<ServiceResult>() }
    /**
     * Services and weather use separate holders, so their observers can react to each
     * independently.
     */
    val weatherData: StatusLiveData<Weather> by lazy { StatusLiveData<Weather>() }

    fun getServices() {
        repository.getServices(servicesData)
    }

    fun getWeather() {
        repository.getWeather(weatherData)
    }
}
