/*
 * Requests the IM token and accid through a repository that can be swapped, handing it one lazily
 * created StatusLiveData that observers read.
 */
package com.melvitia.smartyc.zw.main.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.main.bean.IMtokenANDaccid
import com.melvitia.smartyc.zw.main.repository.IMtokenANDaccidRepository

class IMtokenANDaccidViewModel(private var repository: IMtokenANDaccidRepository) :
    RepositoryViewModel<IMtokenANDaccidRepository>(repository) {

    fun setRepository(repository: IMtokenANDaccidRepository) {
        // Later getIMtokenAndAccid calls use the new repository, while tokenAndAccidData stays the
        // same object, so existing observers keep receiving results.
        this.repository = repository
    }


    // IM请求Token 和 Accid、
    fun getIMtokenAndAccid() {
        repository.getIMtokenAndAccid(tokenAndAccidData)
    }
    /**
     * IM Token 和 Accid 数据
     */
    val tokenAndAccidData: StatusLiveData<IMtokenANDaccid> by lazy {
        StatusLiveData<IMtokenANDaccid>()
    }
}
