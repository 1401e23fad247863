/*
 * Contract for fetching lazy info, which the implementation publishes into the supplied
 * StatusLiveData.
 */
package com.melvitia.smartyc.gz.main.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.main.bean.LazyResult

interface ILazyRepository : IRepository {
    fun getLazyInfo(lazyData: StatusLiveData<LazyResult>)
}
