/*
 * Each call starts a request and reports its outcome through the StatusLiveData passed in rather
 * than through a return value, so callers observe that LiveData to get the result.
 */
package com.melvitia.smartyc.zw.verified.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.verified.bean.UserVerifiedRequest
import com.melvitia.smartyc.zw.web.Verified

/**
 * VerifiedRepository implements this interface, and VerifiedActivity reaches it through the view
 * model factory.
 */
interface IVerifiedRepository : IRepository {

    /**
     * The veriface token arrives in tokenData.
     */
    fun getToken(tokenData: StatusLiveData<String>)

    /**
     * Sends name and id card number for checking; the record arrives in verifiedInputData.
     */
    fun verifiedInput(name: String, idCard: String, userItemId: String?, busProId: String?,
                      verifiedInputData: StatusLiveData<Verified>)

    /**
     * The verification record of this person arrives in verifiedData.
     */
    fun getVerified(idCard: String, name: String, userItemId: String?, busProId: String?,
                    verifiedData: StatusLiveData<Verified>)

    /**
     * Uploads the result of a verification.
     */
    fun verifiedUpdate(verified: Verified, updateData: StatusLiveData<Any>)

    /**
     * Uploads the images (local file paths) first, then saves the user's real-name details.
     */
    fun userVerified(idImageList: List<String>, userVerifiedRequest: UserVerifiedRequest,
                     userVerifiedData: StatusLiveData<Any>)
}
