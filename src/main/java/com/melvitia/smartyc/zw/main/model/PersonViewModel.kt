/*
 * Requests the non-routine service list and exposes it through a plain MutableLiveData that is
 * created lazily on first access.
 */
package com.melvitia.smartyc.zw.main.model

import android.arch.lifecycle.MutableLiveData
import com.lijieandroid.corelib.base.RepositoryViewModel
import com.melvitia.smartyc.zw.main.bean.OtherService
import com.melvitia.smartyc.zw.main.repository.IPersonRepository

class PersonViewModel(private val repository: IPersonRepository) :
    RepositoryViewModel<IPersonRepository>(repository) {

    /**
     *  非常规业务
     */
    fun getOtherService() {
        // The repository receives the holder itself and nothing is returned, so results arrive
        // only through otherServiceData.
        repository.getOtherService(otherServiceData)
    }


    /**
     * 非常规业务 列表数据
     */
    val otherServiceData: MutableLiveData<List<OtherService>> by lazy {
        MutableLiveData<List<OtherService>>()
    }
}
