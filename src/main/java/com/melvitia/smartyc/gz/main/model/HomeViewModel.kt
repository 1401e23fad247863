/*
 * Supplies home-screen service and ad data to observers by handing its own LiveData holders to the
 * repository, which fills them. The view model holds no state besides these holders.
 */
package com.melvitia.smartyc.gz.main.model

import android.arch.lifecycle.MutableLiveData
import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.main.bean.AdRequest
import com.melvitia.smartyc.gz.main.bean.AdResult
import com.melvitia.smartyc.gz.main.bean.HomeService
import com.melvitia.smartyc.gz.main.repository.IHomeRepository

class HomeViewModel(private val repository: IHomeRepository) : RepositoryViewModel<IHomeRepository>(repository) {

    /**
     * The holder is created on first access and then reused, so observers and repository calls
     * share one instance.
     */
    val homeServiceData: MutableLiveData<List<HomeService>> by lazy { MutableLiveData<List<HomeService>>() }
    val adListData: StatusLiveData<AdResult> by lazy { StatusLiveData<AdResult>() }

    fun getHomeService() {
        repository.getHomeService(homeServiceData)
    }

    fun getAdList(adRequest: AdRequest) {
        repository.getAdList(adRequest, adListData)
    }

}
