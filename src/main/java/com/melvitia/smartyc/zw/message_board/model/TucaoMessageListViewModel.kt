/*
 * Hands each TucaoMessageRequest and one shared holder to the repository; the view model keeps no
 * other state, so observers of data are where a TucaoMessageList result appears.
 */
package com.melvitia.smartyc.zw.message_board.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.message_board.data.TucaoMessageList
import com.melvitia.smartyc.zw.message_board.data.TucaoMessageRequest
import com.melvitia.smartyc.zw.message_board.repository.TucaoMessageRepository

class TucaoMessageListViewModel(var repository: TucaoMessageRepository):RepositoryViewModel<TucaoMessageRepository>(repository) {
    val data by lazy {
        StatusLiveData<TucaoMessageList>()
    }

    /**
     * Repeated calls reuse the same data holder rather than creating a new one.
     */
    fun getTucaoMessageList(request: TucaoMessageRequest){
        repository.getTucaoMessageList(request,data)
    }
}
