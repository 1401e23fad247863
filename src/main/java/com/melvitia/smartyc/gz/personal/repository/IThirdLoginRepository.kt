/*
 * Contract for linked third-party accounts: listing them for a user name, removing one by numeric
 * id, and binding one from a request. Every method reports through the StatusLiveData it is given.
 */
package com.melvitia.smartyc.gz.personal.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.personal.bean.BindingThirdAccountRequest
import com.melvitia.smartyc.gz.personal.bean.ThirdLoginResult

interface IThirdLoginRepository : IRepository {

    fun getThirdAccountList(userName: String, thirdLoginData: StatusLiveData<ThirdLoginResult>)

    fun removeThirdAccount(thirdAccountId: Int, anyData: StatusLiveData<Any>)

    fun thirdAuthsByLogin(
        bindingThirdAccountRequest: BindingThirdAccountRequest,
        anyData: StatusLiveData<Any>
    )
}
