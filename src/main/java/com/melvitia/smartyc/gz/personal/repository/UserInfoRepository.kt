/*
 * Saves a user's profile edits and supplies province address data. modifyUserInfo sends its
 * request through the shared cached Api service and delivers the outcome into the caller's
 * StatusLiveData. Address loading is handed to an AddressRepository that this class owns, and its
 * cleanup is tied to this repository's own.
 */
package com.melvitia.smartyc.gz.personal.repository

import cn.qqtheme.framework.entity.Province

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.personal.bean.ModifyInfoRequest
import com.melvitia.smartyc.gz.personal.bean.ModifyInfoResult

import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class UserInfoRepository : Repository(), IUserInfoRepository {

    /**
     * This repository creates this instance itself, so onCleared below must clear it.
     */
    private val addressRepository = AddressRepository()

    override fun modifyUserInfo(modifyInfoRequest: ModifyInfoRequest, modifyInfoData: StatusLiveData<ModifyInfoResult>) {
        // Reuse the cached Retrofit service, creating it on first use
        val api = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val service = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }
        // The result reaches modifyInfoData asynchronously; the caller gets no return value.
        api.modifyInfo(modifyInfoRequest)
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(RxObserver(modifyInfoData))
    }

    override fun getAddressData(addressData: StatusLiveData<ArrayList<Province>>) {
        addressRepository.getAddressData(addressData)
    }

    /**
     * The base cleanup runs first and the delegate's second, so clearing this repository also
     * clears the address repository.
     */
    override fun onCleared() {
        super.onCleared()
        addressRepository.onCleared()
    }
}
