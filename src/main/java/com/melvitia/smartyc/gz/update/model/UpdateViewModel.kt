/*
 * Exposes update-check state to the UI: calling update() asks the repository to load update info
 * and publish it, with its status, into updateInfoData.
 */
package com.melvitia.smartyc.gz.update.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.update.bean.UpdateInfo
import com.melvitia.smartyc.gz.update.repository.IUpdateReposiyory

class UpdateViewModel(private val repository: IUpdateReposiyory) :
        RepositoryViewModel<IUpdateReposiyory>(repository) {

    val updateInfoData by lazy { StatusLiveData<UpdateInfo>() }

    fun update() {
        repository.update(updateInfoData)
    }
}
