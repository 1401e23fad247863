/*
 * Declares loading Handle items filtered by a status string, delivered through StatusLiveData.
 */
package com.melvitia.smartyc.zw.inquiries.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.inquiries.bean.Handle

interface IHandleRepository : IRepository {
    fun getHandList(status: String, handleListData: StatusLiveData<List<Handle>>)
}
