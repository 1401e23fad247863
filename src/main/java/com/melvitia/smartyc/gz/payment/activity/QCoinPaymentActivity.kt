/*
 * Q-coin top-up screen built on BasePaymentActivity whose price list comes from the view model.
 * getPriceData asks the view model for prices for the entered QQ number. The observer registered
 * in setObserve then shows any message and replaces the adapter items. The chosen
 * QCoinPaymentItem's totalFee becomes the order's fee.
 */
package com.melvitia.smartyc.gz.payment.activity

import android.os.Bundle

import com.melvitia.smartyc.corelib.http.HandleObserver
import com.melvitia.smartyc.gz.payment.adapter.QCoinPaymentItemView
import com.melvitia.smartyc.gz.payment.bean.PaymentItem
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest
import com.melvitia.smartyc.gz.payment.bean.QCoinPaymentItem
import com.melvitia.smartyc.gz.payment.bean.QCoinPaymentResult

class QCoinPaymentActivity : BasePaymentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Q币"
        setNumberInputHint("请输入QQ号码")
        setHintText("选择金额")
        multiTypeAdapter.register(QCoinPaymentItem::class.java, QCoinPaymentItemView())
    }

    /**
     * The only place the price list is filled; getPriceData triggers the request.
     */
    override fun setObserve() {
        paymentViewModel.qCoinPaymentData.observe(this, object : HandleObserver<QCoinPaymentResult>() {
            override fun onChanged(t: QCoinPaymentResult?) {
                t?.run {
                    message?.let { setMobileMessage(it) }
                    // Null data shows an empty list instead of keeping stale prices.
                    multiTypeAdapter.items = data ?: emptyList<QCoinPaymentItem>()
                    multiTypeAdapter.notifyDataSetChanged()
                    // Clears the selection because it may point at a replaced item.
                    paymentItem = null
                }
            }
        })
    }

    override fun checkNumber(number: String): Boolean {
        // Accepts 7 or more characters; digits are not checked.
        return number.length > 6
    }

    override fun getPriceData() {
        paymentViewModel.getQCoinPaymentData(getNumber())
    }

    override fun generateOrderRequest(paymentItem: PaymentItem): PaymentOrderRequest {
        // Throws ClassCastException unless the item came from the list loaded in setObserve.
        with(paymentItem as QCoinPaymentItem) {
            val orderRequest = PaymentOrderRequest()
            orderRequest.totalFee = totalFee
            orderRequest.body = "Q币充值"
            orderRequest.type = "5"
            orderRequest.num = getNumber()
            orderRequest.ipAddress = "203.0.113.16"
            return orderRequest
        }
    }


}
