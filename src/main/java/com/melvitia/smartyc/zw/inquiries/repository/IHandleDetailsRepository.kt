/*
 * Declares loading one business's handle details by id, delivered asynchronously through the
 * supplied StatusLiveData.
 */
package com.melvitia.smartyc.zw.inquiries.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.inquiries.bean.HandleDetails

interface IHandleDetailsRepository : IRepository {

    fun getHandleDetailsList(businessId: String,handleDetailsData: StatusLiveData<HandleDetails>)
}
