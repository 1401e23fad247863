/*
 * Contract combining province-list loading, with the same signature as IAddressRepository, and
 * submission of a ModifyInfoRequest; each result goes to the supplied StatusLiveData.
 */
package com.melvitia.smartyc.gz.personal.repository

import cn.qqtheme.framework.entity.Province
import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.personal.bean.ModifyInfoRequest
import com.melvitia.smartyc.gz.personal.bean.ModifyInfoResult

interface IUserInfoRepository : IRepository {

    fun getAddressData(addressData: StatusLiveData<ArrayList<Province>>)

    fun modifyUserInfo(
        modifyInfoRequest: ModifyInfoRequest,
        modifyInfoData: StatusLiveData<ModifyInfoResult>
    )
}
