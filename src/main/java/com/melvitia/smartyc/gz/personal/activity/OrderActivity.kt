/*
 * Shows the order list in a pull-to-refresh list whose load-more is turned off, with each Order
 * drawn by OrderItemViewBinder. A refresh asks the shared OrderViewModel for the list. The
 * observer on orderListData puts the result into the list and ends the refresh as a success or a
 * failure. The refresh handler and the observer are both set up before the first refresh starts at
 * the end of onCreate.
 */
package com.melvitia.smartyc.gz.personal.activity

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle

import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.http.HandleObserver
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.personal.adapter.OrderItemViewBinder
import com.melvitia.smartyc.gz.personal.bean.Order
import com.melvitia.smartyc.gz.personal.model.OrderViewModel
import com.melvitia.smartyc.gz.personal.repository.IOrderRepository
import com.melvitia.smartyc.gz.personal.repository.OrderRepository

class OrderActivity : BaseActivity() {

    /**
     * Built on first use; the factory pairs the IOrderRepository type with an OrderRepository
     * instance for the view model.
     */
    private val orderViewModel: OrderViewModel by lazy {
        ViewModelProviders.of(this,
                RepositoryModelFactory(IOrderRepository::class.java, OrderRepository())
        ).get(OrderViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        this.setTitle("交易记录")

        findViewById<RecyclerLayout>(R.id.order_list_recycler_layout).refreshLayout.setEnableLoadMore(false)

        findViewById<RecyclerLayout>(R.id.order_list_recycler_layout).register(Order::class.java, OrderItemViewBinder())

        findViewById<RecyclerLayout>(R.id.order_list_recycler_layout).setOnRefresh {
            orderViewModel.getOrderList()
        }

        orderViewModel.orderListData.observe(this, object : HandleObserver<List<Order>>() {
            override fun onError(error: Throwable) {
                super.onError(error)

                findViewById<RecyclerLayout>(R.id.order_list_recycler_layout).finishRefresh(false)
            }

            // A null list leaves the shown items and the refresh indicator as they are.
            override fun onChanged(t: List<Order>?) {
                t?.apply {
                    findViewById<RecyclerLayout>(R.id.order_list_recycler_layout).setItems(this.toMutableList())

                    findViewById<RecyclerLayout>(R.id.order_list_recycler_layout).finishRefresh(true)
                }
            }

            override fun onComplete() {
                super.onComplete()

                findViewById<RecyclerLayout>(R.id.order_list_recycler_layout).finishRefresh(true)
            }
        })

        // Runs last so the refresh handler and observer are already in place for the first load.
        findViewById<RecyclerLayout>(R.id.order_list_recycler_layout).autoRefresh()
    }
}
