/*
 * Contract for loading suppliers: methods return nothing and report their outcome only through the
 * StatusLiveData passed in by the caller.
 */
package com.melvitia.smartyc.gz.service.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.service.bean.ServiceSupplier

interface IServicesSuppliersRepository : IRepository {

    fun getServicesSuppliers(id: Int, servicesSuppliersListData: StatusLiveData<List<ServiceSupplier>>)

    fun getSupplierDetail(isSingleSupplier: Boolean, id: Int, servicesSuppliersData: StatusLiveData<ServiceSupplier>)

}
