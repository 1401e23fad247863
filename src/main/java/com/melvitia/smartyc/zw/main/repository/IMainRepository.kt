/*
 * Declares two home-window loaders, each keyed by a code string, that deliver a HomeData into the
 * caller's MutableLiveData.
 */
package com.melvitia.smartyc.zw.main.repository

import android.arch.lifecycle.MutableLiveData
import com.lijieandroid.corelib.base.IRepository
import com.melvitia.smartyc.zw.main.bean.HomeData

interface IMainRepository: IRepository {
    fun getMainWindowList(code: String, mainModuleListData: MutableLiveData<HomeData>)
    fun getMainWindowList2(code: String, mainModuleListData: MutableLiveData<HomeData>)
}
