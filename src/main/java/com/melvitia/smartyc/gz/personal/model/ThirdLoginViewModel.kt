/*
 * Sends third-party account actions to the injected repository: listing accounts for a user name
 * uses thirdLoginData, while removal and login-time binding both use anyData.
 */
package com.melvitia.smartyc.gz.personal.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.personal.bean.BindingThirdAccountRequest
import com.melvitia.smartyc.gz.personal.bean.ThirdLoginResult
import com.melvitia.smartyc.gz.personal.repository.IThirdLoginRepository

/**
 * 项目名称：SmartYC
 * 类的作用：三方授权
 */
class ThirdLoginViewModel(val repository: IThirdLoginRepository) : RepositoryViewModel<IThirdLoginRepository>(repository) {
    val thirdLoginData: StatusLiveData<ThirdLoginResult> by lazy { StatusLiveData<ThirdLoginResult>() }
    /**
     * Shared by removeThirdAccount and thirdAuthsByLogin, so an observer of this field cannot tell
     * from the field alone which of the two calls it reflects.
     */
    val anyData: StatusLiveData<Any> by lazy { StatusLiveData<Any>() }

    fun getThirdAccountList(userName: String) =
        repository.getThirdAccountList(userName, thirdLoginData)

    fun removeThirdAccount(thirdAccountId: Int) =
        repository.removeThirdAccount(thirdAccountId, anyData)

    /**
     * 第三方直接登陆，将第三方授权信息绑定至用户名
     */
    fun thirdAuthsByLogin(bindingThirdAccountRequest: BindingThirdAccountRequest) =
        repository.thirdAuthsByLogin(bindingThirdAccountRequest, anyData)
}
