/*
 * Serves the order list and single-order lookups by delegating to the injected repository, each
 * with its own lazily created result holder, so list and detail results stay in separate fields.
 */
package com.melvitia.smartyc.gz.personal.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.personal.bean.Order
import com.melvitia.smartyc.gz.personal.repository.IOrderRepository

/**
 * 项目名称：SmartYC
 * 类的作用：订单管理
 */
class OrderViewModel(val repository: IOrderRepository) :
    RepositoryViewModel<IOrderRepository>(repository) {
    val orderListData: StatusLiveData<List<Order>> by lazy { StatusLiveData<List<Order>>() }
    val orderData: StatusLiveData<Order> by lazy { StatusLiveData<Order>() }

    fun getOrderList() =
        repository.getOrderList(orderListData)

    /**
     * The expression body means this returns whatever the repository method returns.
     */
    fun getOrderDetails(orderNum: String) =
        repository.getOrderDetails(orderNum, orderData)
}
