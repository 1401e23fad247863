/*
 * Passes each FabuTucaoRequest straight to the repository along with a single lazily built
 * StatusLiveData, which is the only channel for results because fabuTucao returns Unit.
 */
package com.melvitia.smartyc.zw.message_board.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.message_board.data.FabuTucaoRequest
import com.melvitia.smartyc.zw.message_board.repository.FabuTucaoRepository

class FabuTucaoModel(var repository: FabuTucaoRepository):RepositoryViewModel<FabuTucaoRepository>(repository) {
    /**
     * Typed Any, so observers cannot rely on a particular payload type.
     */
    val data by lazy {
        StatusLiveData<Any>()
    }

    fun fabuTucao(request: FabuTucaoRequest){
        repository.fabuTucao(request,data)
    }
}
