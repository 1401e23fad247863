/*
 * Forwards a single fetch to the repository and passes along the LiveData that screens observe, so
 * results arrive there.
 */
package com.melvitia.smartyc.gz.main.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.main.bean.LazyResult
import com.melvitia.smartyc.gz.main.repository.ILazyRepository

class LazyViewModel(private val repository: ILazyRepository) : RepositoryViewModel<ILazyRepository>(repository) {

    val lazyData: StatusLiveData<LazyResult> by lazy { StatusLiveData<LazyResult>() }

    /**
     * Each call starts a new request into the same lazyData holder.
     */
    fun getLazyInfo() {
        repository.getLazyInfo(lazyData)
    }

}
