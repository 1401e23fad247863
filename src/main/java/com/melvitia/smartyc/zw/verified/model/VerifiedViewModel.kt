/*
 * Exposes verification actions to the UI. Each public method passes its arguments straight to the
 * repository along with the matching StatusLiveData field, and observers watch that field.
 * getVerified and verifiedInput use separate Verified fields, so their results stay apart.
 */
package com.melvitia.smartyc.zw.verified.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.verified.bean.UserVerifiedRequest
import com.melvitia.smartyc.zw.verified.repository.IVerifiedRepository
import com.melvitia.smartyc.zw.web.Verified

class VerifiedViewModel(private val repository: IVerifiedRepository) : RepositoryViewModel<IVerifiedRepository>(repository) {

    /**
     * Each holder is created on first access, whether from an observer or a call, and is then
     * reused for the life of the view model.
     */
    val tokenData: StatusLiveData<String> by lazy {
        StatusLiveData<String>()
    }

    val verifiedData: StatusLiveData<Verified> by lazy {
        StatusLiveData<Verified>()
    }

    val verifiedInputData: StatusLiveData<Verified> by lazy {
        StatusLiveData<Verified>()
    }

    val updateData: StatusLiveData<Any> by lazy {
        StatusLiveData<Any>()
    }

    val userVerifiedData: StatusLiveData<Any> by lazy { StatusLiveData<Any>() }

    /**
     * 功能说明： 获取token
     */
    fun getToken() = repository.getToken(tokenData)

    /**
     * 功能说明： 人证核验（输入用户信息并核验）
     */
    fun verifiedInput(name: String, idCard: String, userItemId: String?, busProId: String?) = repository.verifiedInput(name, idCard, userItemId, busProId, verifiedInputData)

    /**
     * Takes idCard before name, the reverse of verifiedInput's parameter order.
     */
    fun getVerified(idCard: String, name: String, userItemId: String?, busProId: String?) = repository.getVerified(idCard, name, userItemId, busProId,
        verifiedData
    )

    /**
     * 功能说明： 核验结果上传更新
     */
    fun verifiedUpdate(verified: Verified) = repository.verifiedUpdate(verified, updateData)

    /**
     * Sends the image list and request to the repository, paired with userVerifiedData, typed Any.
     */
    fun userVerified(idImageList: List<String>, userVerifiedRequest: UserVerifiedRequest) = repository.userVerified(idImageList, userVerifiedRequest, userVerifiedData)


}
