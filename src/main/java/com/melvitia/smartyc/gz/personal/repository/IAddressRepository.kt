/*
 * Contract for loading the province list; results are pushed into the caller's StatusLiveData, not
 * returned.
 */
package com.melvitia.smartyc.gz.personal.repository

import cn.qqtheme.framework.entity.Province
import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData

interface IAddressRepository : IRepository {

    fun getAddressData(addressData: StatusLiveData<ArrayList<Province>>)
}
