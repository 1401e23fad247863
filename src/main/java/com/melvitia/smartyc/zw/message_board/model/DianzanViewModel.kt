/*
 * Forwards each DianzanRequest to the repository and exposes one holder, data, that callers
 * observe for the outcome, since dianzan returns nothing.
 */
package com.melvitia.smartyc.zw.message_board.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.message_board.data.DianzanRequest
import com.melvitia.smartyc.zw.message_board.repository.DianzanRepository

class DianzanViewModel(var repository: DianzanRepository):RepositoryViewModel<DianzanRepository>(repository) {
    /**
     * Created on first access; every later dianzan call reuses this same holder.
     */
    val data by lazy {
        StatusLiveData<Any>()
    }

    fun dianzan(request: DianzanRequest){
        repository.dianzan(request,data)
    }
}
