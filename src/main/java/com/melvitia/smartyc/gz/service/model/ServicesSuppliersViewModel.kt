/*
 * Exposes supplier lists and supplier details by passing its own StatusLiveData holders into
 * repository calls. The repository fills those holders, so callers start a load here and then
 * observe the matching field.
 */
package com.melvitia.smartyc.gz.service.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.service.bean.ServiceSupplier
import com.melvitia.smartyc.gz.service.repository.IServicesSuppliersRepository

class ServicesSuppliersViewModel(val repository: IServicesSuppliersRepository) : RepositoryViewModel<IServicesSuppliersRepository>(repository) {


    fun getServicesSuppliers(id: Int) {
        repository.getServicesSuppliers(id, servicesSuppliersListData)
    }


    /**
     * 获取服务商详情
     *
     * @param isSingleSupplier 为 true 时先按 id 查询服务商列表，再取第一个服务商的详情
     */
    fun getSupplierDetail(isSingleSupplier: Boolean, id: Int) {
        repository.getSupplierDetail(isSingleSupplier, id, servicesSuppliersData)
    }

    /**
     * Created on first access and then reused, so every detail request writes into the same
     * instance that observers already hold.
     */
    val servicesSuppliersData: StatusLiveData<ServiceSupplier> by lazy {
        StatusLiveData<ServiceSupplier>()
    }

    val servicesSuppliersListData: StatusLiveData<List<ServiceSupplier>> by lazy {
        StatusLiveData<List<ServiceSupplier>>()
    }

}
