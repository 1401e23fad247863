/*
 * Shows one order, fetched by the order number passed in the starting intent, and lets a pending
 * order be paid. onCreate observes orderData, requests the details through OrderViewModel, and
 * listens on RxBus for payment messages. Each order delivered fills the text fields and picks the
 * status banner background. While the status is pending payment, the banner also opens
 * PayCenterActivity with the order and its number. A true payment message closes the screen.
 */
package com.melvitia.smartyc.gz.personal.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.MESSAGE_PAYMENT
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.payment.activity.PayCenterActivity
import com.melvitia.smartyc.gz.personal.bean.Order
import com.melvitia.smartyc.gz.personal.bean.getPayType
import com.melvitia.smartyc.gz.personal.bean.getStatus
import com.melvitia.smartyc.gz.personal.model.OrderViewModel
import com.melvitia.smartyc.gz.personal.repository.IOrderRepository
import com.melvitia.smartyc.gz.personal.repository.OrderRepository

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class OrderDetailsActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key that callers use to pass the order number read by orderNum.
         */
        const val ORDER_NUM_KEY = "order_num_key"
    }

    private val orderViewModel: OrderViewModel by lazy {
        ViewModelProviders.of(this,
                RepositoryModelFactory(IOrderRepository::class.java, OrderRepository())
        ).get(OrderViewModel::class.java)
    }

    /**
     * Read once from the intent; getStringExtra gives null when the extra is absent, and that null
     * is then shown and passed to getOrderDetails.
     */
    internal val orderNum by lazy {
        intent.getStringExtra(ORDER_NUM_KEY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        this.setTitle(getString(R.string.order_details))

        orderViewModel.orderData.observe(this, object : ProgressStatusObserver<Order>() {
            override fun onChanged(t: Order?) {
                if (t != null) {
                    val status = t.getStatus()
                    // The completed status "已完成" gets order_status_bg; every other status,
                    // including pending, gets order_status_bg2.
                    if (status == "已完成") {
                        findViewById<LinearLayout>(R.id.order_status_layout).setBackgroundResource(R.drawable.order_status_bg)
                    } else {
                        findViewById<LinearLayout>(R.id.order_status_layout).setBackgroundResource(R.drawable.order_status_bg2)
                    }

                    findViewById<TextView>(R.id.order_status_text_view).text = status
                    findViewById<TextView>(R.id.order_num_text_view).text = orderNum
                    findViewById<TextView>(R.id.payment_time_text_view).text = t.time
                    findViewById<TextView>(R.id.price_text_view).text = "¥${t.totalFee}"
                    findViewById<TextView>(R.id.type_text_view).text = t.body
                    findViewById<TextView>(R.id.payment_num_text_view).text = t.num
                    findViewById<TextView>(R.id.pay_type_text_view).text = t.getPayType()
                    findViewById<TextView>(R.id.pay_status_text_view).text = t.getStatus()
                    findViewById<TextView>(R.id.pay_time_text_view).text = t.payTime

                    // Only the pending status "待支付" makes the banner clickable; throttleFirst
                    // keeps the first click in each one-second window, so quick repeat taps start
                    // one pay screen.
                    if (status == "待支付") {
                        findViewById<LinearLayout>(R.id.order_status_layout).apply {
                            RxView.clicks(this).throttleFirst(1, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe {
                                        val context: Context = this@OrderDetailsActivity
                                        val intent = Intent(context, PayCenterActivity::class.java)
                                        // PayCenterActivity receives the whole order under
                                        // order_key and the number under order_number_key.
                                        intent.putExtras(bundleOf(
                                                "order_key" to t,
                                                "order_number_key" to orderNum
                                        ))
                                        context.startActivity(intent)
                                    }
                        }
                    }
                }
            }
        })

        // Called after the observer is attached, so the details it produces reach onChanged.
        orderViewModel.getOrderDetails(orderNum)

        // Only a true value on MESSAGE_PAYMENT finishes this screen; false is ignored, and the
        // subscription is added to the activity's composite disposable.
        RxBus.toObservable<Boolean>(MESSAGE_PAYMENT)
                .subscribe {
                    if (it) {
                        finish()
                    }
                }.apply {
                    this@OrderDetailsActivity.addToCompositeDisposable(this)
                }
    }
}
