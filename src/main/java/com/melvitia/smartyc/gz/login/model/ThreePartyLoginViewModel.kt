/*
 * Sends a third-party login request to ThreePartyLoginRepository along with loginData, which is
 * created lazily on first access and then reused, so observers subscribed before the first call
 * watch the same instance the repository receives.
 */
package com.melvitia.smartyc.gz.login.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.login.bean.threepartylogin.ThreePartyLoginRequest
import com.melvitia.smartyc.gz.login.bean.threepartylogin.ThreePartyLoginResult
import com.melvitia.smartyc.gz.login.repository.ThreePartyLoginRepository

class ThreePartyLoginViewModel(var threePartyLoginRepository: ThreePartyLoginRepository) :
    RepositoryViewModel<ThreePartyLoginRepository>(threePartyLoginRepository) {

    val loginData by lazy { StatusLiveData<ThreePartyLoginResult>() }

    fun threePartyLogin(threePartyLoginRequest: ThreePartyLoginRequest) {
        threePartyLoginRepository.threePartyLogin(threePartyLoginRequest, loginData)
    }
}
