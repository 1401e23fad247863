/*
 * Forwards phone and password to ILoginRepository together with loginData; the lazy delegate
 * creates that holder once, so observers and every login call share one instance.
 */
package com.melvitia.smartyc.gz.login.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.login.bean.LoginResult
import com.melvitia.smartyc.gz.login.repository.ILoginRepository

class LoginViewModel(private val repository: ILoginRepository) : RepositoryViewModel<ILoginRepository>(repository) {

    val loginData by lazy { StatusLiveData<LoginResult>() }

    fun login(phone: String, password: String) {
        repository.login(phone, password, loginData)
    }

}
