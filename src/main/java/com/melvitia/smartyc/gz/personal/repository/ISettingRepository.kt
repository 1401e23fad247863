/*
 * Contract for logging out; the result carries no typed payload, so the LiveData holds Any.
 */
package com.melvitia.smartyc.gz.personal.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData

interface ISettingRepository : IRepository {

    fun loginOut(loginOutData: StatusLiveData<Any>)

}
