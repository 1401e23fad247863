/*
 * Declares one lookup of water-fee data for a user id, which is delivered through the
 * caller-supplied StatusLiveData rather than returned.
 */
package com.melvitia.smartyc.gz.payment.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.payment.bean.WaterFeeData

interface IWaterFeeRepository : IRepository {

    fun getWaterFeeData(userId : String, waterFeeData : StatusLiveData<WaterFeeData>)
}
