/*
 * Declares the login contract; the outcome of login is delivered through loginData, not returned.
 */
package com.melvitia.smartyc.gz.login.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.login.bean.LoginResult

interface ILoginRepository : IRepository {
    fun login(phone: String, password: String, loginData: StatusLiveData<LoginResult>)
}
