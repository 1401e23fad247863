/*
 * Forwards profile edits and a request for Province data to the injected repository, each paired
 * with its own lazily created result holder kept on this view model.
 */
package com.melvitia.smartyc.gz.personal.model

import cn.qqtheme.framework.entity.Province
import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.personal.bean.ModifyInfoRequest
import com.melvitia.smartyc.gz.personal.bean.ModifyInfoResult
import com.melvitia.smartyc.gz.personal.repository.IUserInfoRepository

/**
 * 项目名称：SmartYC
 * 类的作用：修改用户信息
 */
class UserInfoViewModel(val repository: IUserInfoRepository) :
    RepositoryViewModel<IUserInfoRepository>(repository) {
    val modifyInfoData: StatusLiveData<ModifyInfoResult> by lazy { StatusLiveData<ModifyInfoResult>() }
    val addressData: StatusLiveData<ArrayList<Province>> by lazy { StatusLiveData<ArrayList<Province>>() }

    /**
     * Returns whatever the repository call returns, unlike getAddressData, whose block body makes
     * it return Unit.
     */
    fun modifyUserInfo(modifyInfoRequest: ModifyInfoRequest) =
        repository.modifyUserInfo(modifyInfoRequest, modifyInfoData)

    fun getAddressData() {
        repository.getAddressData(addressData)
    }
}
