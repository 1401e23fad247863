/*
 * Declares the business-list query: the caller supplies a request and a StatusLiveData that
 * receives the Government list.
 */
package com.melvitia.smartyc.zw.main.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.main.bean.BusinessRequest
import com.melvitia.smartyc.zw.main.bean.Government

interface IAllGovernmentRepository : IRepository {
    fun getBusinessList(
        businessRequest: BusinessRequest,
        businessData: StatusLiveData<List<Government>>
    )
}
