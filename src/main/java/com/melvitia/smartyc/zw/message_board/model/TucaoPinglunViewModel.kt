package com.melvitia.smartyc.zw.message_board.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.message_board.data.Comment
import com.melvitia.smartyc.zw.message_board.data.TucaoPinglunRequest
import com.melvitia.smartyc.zw.message_board.repository.TucaoPinglunRepository

class TucaoPinglunViewModel(var repository: TucaoPinglunRepository):RepositoryViewModel<TucaoPinglunRepository>(repository) {
    /**
     * Created on first access and shared by every tucaoPinglun call, so observers receive each
     * Comment result through this holder.
     */
    val data by lazy {
        StatusLiveData<Comment>()
    }

    fun tucaoPinglun(request:TucaoPinglunRequest){
        repository.tucaoPinglun(request,data)
    }
}
