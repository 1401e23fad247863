/*
 * Contract for the home screen's data source: callers pass in the LiveData to fill instead of
 * receiving a return value.
 */
package com.melvitia.smartyc.gz.main.repository

import android.arch.lifecycle.MutableLiveData
import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.main.bean.AdRequest
import com.melvitia.smartyc.gz.main.bean.AdResult
import com.melvitia.smartyc.gz.main.bean.HomeService

interface IHomeRepository : IRepository {
    fun getHomeService(homeServiceData: MutableLiveData<List<HomeService>>)
    fun getAdList(adRequest: AdRequest, adListData: StatusLiveData<AdResult>)
}
