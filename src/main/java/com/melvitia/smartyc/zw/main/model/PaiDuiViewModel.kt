/*
 * Loads queue information for a LineupRequest through a repository that can be swapped, into one
 * lazily created StatusLiveData.
 */
package com.melvitia.smartyc.zw.main.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.main.bean.LineupRequest
import com.melvitia.smartyc.zw.main.bean.PaiduiData
import com.melvitia.smartyc.zw.main.repository.PaiDuiRepository

class PaiDuiViewModel(private var repository: PaiDuiRepository) :
    RepositoryViewModel<PaiDuiRepository>(repository) {

    fun setRepository(repository: PaiDuiRepository) {
        // Only later getPaiduiInfo calls use the new repository; paiduiData is not recreated, so
        // observers attached before the swap keep receiving results.
        this.repository = repository
    }

    /**
     * 排队界面 接口获取信息
     */
    fun getPaiduiInfo(request: LineupRequest) {
        repository.getPaiduiInfo(request, paiduiData)
    }

    /**
     * 排队界面 数据
     */
    val paiduiData: StatusLiveData<PaiduiData> by lazy {
        StatusLiveData<PaiduiData>()
    }


}
