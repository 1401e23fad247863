/*
 * Turns a password change from the UI into a ModifyPasswordRequest and passes it, together with
 * this view model's single result holder, to the injected repository.
 */
package com.melvitia.smartyc.gz.personal.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.personal.bean.ModifyPasswordRequest
import com.melvitia.smartyc.gz.personal.bean.ModifyPasswordResult
import com.melvitia.smartyc.gz.personal.repository.IModifyPasswordRepository

/**
 * 项目名称：SmartYC
 * 类的作用：修改密码
 */
class ModifyPasswordViewModel(val repository: IModifyPasswordRepository) :
    RepositoryViewModel<IModifyPasswordRepository>(repository) {
    /**
     * Created on first access and then reused, so every modifyPassword call targets this same
     * instance.
     */
    val modifyPasswordData: StatusLiveData<ModifyPasswordResult> by lazy { StatusLiveData<ModifyPasswordResult>() }

    fun modifyPassword(oldPassword: String, newPassword: String) {
        // Both arguments are String, so the request is built as old then new and a swapped call
        // site is not caught here.
        repository.modifyPassword(ModifyPasswordRequest(oldPassword, newPassword), modifyPasswordData)
    }
}
