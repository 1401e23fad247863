/*
 * Fetches water fee data for a user id through the repository, which is handed the single lazily
 * created waterFeeData holder to report into, so views should observe that field.
 */
package com.melvitia.smartyc.gz.payment.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.payment.bean.WaterFeeData
import com.melvitia.smartyc.gz.payment.repository.IWaterFeeRepository

class WaterFeeViewModel(private val repository: IWaterFeeRepository) : RepositoryViewModel<IWaterFeeRepository>(repository)  {

    val waterFeeData by lazy {
        StatusLiveData<WaterFeeData>()
    }

    fun getRepository()=repository

    fun getWaterFeeData(userId: String) {
        repository.getWaterFeeData(userId,waterFeeData)
    }
}
