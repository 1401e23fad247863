/*
 * Fetches home page data by code through two repository calls that share one lazily created
 * holder.
 */
package com.melvitia.smartyc.zw.main.model

import android.arch.lifecycle.MutableLiveData
import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.zw.main.bean.HomeData
import com.melvitia.smartyc.zw.main.repository.IMainRepository

class MainViewModel(private val repository: IMainRepository) :
    RepositoryViewModel<IMainRepository>(repository) {

    /**
     * 首页请求接口
     */
    fun getMainWindowList(code: String) {
        repository.getMainWindowList(code, mainWindowListData)
    }

    fun getMainWindowList2(code: String) {
        // Writes into the same holder as getMainWindowList, so observers cannot tell which of the
        // two requests delivered a value.
        repository.getMainWindowList2(code, mainWindowListData)
    }


    /**
     * The property is declared as MutableLiveData, so callers see only that API of the
     * StatusLiveData instance.
     */
    val mainWindowListData: MutableLiveData<HomeData> by lazy {
        StatusLiveData<HomeData>()
    }
}
