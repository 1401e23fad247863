/*
 * Contract for fetching orders, either a list or one order picked by orderNum, each delivered into
 * the supplied StatusLiveData.
 */
package com.melvitia.smartyc.gz.personal.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.personal.bean.Order

interface IOrderRepository : IRepository {

    fun getOrderList(orderListData: StatusLiveData<List<Order>>)

    fun getOrderDetails(orderNum: String, orderData: StatusLiveData<Order>)

}
