/*
 * Declares a loader that delivers the list of OtherService entries into a caller-supplied
 * MutableLiveData.
 */
package com.melvitia.smartyc.zw.main.repository

import android.arch.lifecycle.MutableLiveData
import com.lijieandroid.corelib.base.IRepository
import com.melvitia.smartyc.zw.main.bean.OtherService

interface IPersonRepository : IRepository {
    fun getOtherService(otherServiceData: MutableLiveData<List<OtherService>>)
}
