/*
 * Contract for submitting a password change; the method returns nothing and the caller observes
 * the outcome through the StatusLiveData it passes in.
 */
package com.melvitia.smartyc.gz.personal.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.personal.bean.ModifyPasswordRequest
import com.melvitia.smartyc.gz.personal.bean.ModifyPasswordResult

interface IModifyPasswordRepository : IRepository {

    fun modifyPassword(
        modifyPasswordRequest: ModifyPasswordRequest,
        modifyPasswordData: StatusLiveData<ModifyPasswordResult>
    )
}
