/*
 * Requests the Handle list for a status string. The repository fills handleData, which the list
 * fragment observes, so every getHandList call reports through this same live data.
 */
package com.melvitia.smartyc.zw.inquiries.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.inquiries.bean.Handle
import com.melvitia.smartyc.zw.inquiries.repository.IHandleRepository

class HandleViewModel(private val repository: IHandleRepository) : RepositoryViewModel<IHandleRepository>(repository) {

    val handleData: StatusLiveData<List<Handle>> by lazy { StatusLiveData<List<Handle>>() }

    fun getHandList(status: String) {
        repository.getHandList(status, handleData)
    }

}
