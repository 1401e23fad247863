/*
 * Passes SMS verification requests to SMSverifyRepository. verifySMS and verifySMS2Login both hand
 * over the same lazily created data holder, so an observer cannot tell from the holder alone which
 * of the two calls produced a value.
 */
package com.melvitia.smartyc.gz.login.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.login.bean.threepartylogin.SMSverifyRequest
import com.melvitia.smartyc.gz.login.bean.threepartylogin.SMSverifyResult
import com.melvitia.smartyc.gz.login.repository.SMSverifyRepository

class SMSverifyViewModel(var smsVerifyRepository: SMSverifyRepository) :
    RepositoryViewModel<SMSverifyRepository>(smsVerifyRepository) {

    val data by lazy { StatusLiveData<SMSverifyResult>() }

    fun verifySMS(smsVerifyRequest: SMSverifyRequest) {
        smsVerifyRepository.verifySMS(smsVerifyRequest, data)
    }

    fun verifySMS2Login(smsVerifyRequest: SMSverifyRequest) {
        smsVerifyRepository.verifySMS2Login(smsVerifyRequest, data)
    }
}
