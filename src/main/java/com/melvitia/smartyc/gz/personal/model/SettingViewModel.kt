/*
 * Triggers logout through the injected repository, passing the lazily created loginOutData holder,
 * whose Any type gives observers no typed payload.
 */
package com.melvitia.smartyc.gz.personal.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.personal.repository.ISettingRepository

/**
 * 项目名称：SmartYC
 * 类的作用：设置
 */
class SettingViewModel(val repository: ISettingRepository) : RepositoryViewModel<ISettingRepository>(repository) {
    val loginOutData: StatusLiveData<Any> by lazy { StatusLiveData<Any>() }

    fun loginOut() {
        repository.loginOut(loginOutData)
    }
}
