/*
 * Forwards a business-list request to the repository together with one lazily created
 * StatusLiveData, so results reach observers through that holder rather than as a return value.
 */
package com.melvitia.smartyc.zw.main.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.main.bean.BusinessRequest
import com.melvitia.smartyc.zw.main.bean.Government
import com.melvitia.smartyc.zw.main.repository.IAllGovernmentRepository

/**
 * 全部功能
 */
class AllGovernmentViewModel(private val repository: IAllGovernmentRepository) :
    RepositoryViewModel<IAllGovernmentRepository>(repository) {

    /**
     *  根据参数获取部门列表
     */
    fun getBusinessList(businessRequest: BusinessRequest) {
        // Each call reuses the same holder, so the result of a later request replaces the earlier
        // one for every observer.
        repository.getBusinessList(businessRequest, businessData)
    }


    /**
     * 获取 精选、便民、全部的 列表数据
     */
    val businessData: StatusLiveData<List<Government>> by lazy {
        StatusLiveData<List<Government>>()
    }
}
