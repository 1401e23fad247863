/*
 * Sets up the shared payment screen for data top-ups. getPriceData asks the view model for offers
 * for the entered number. The observer from setObserve loads them into the adapter, and
 * generateOrderRequest turns the chosen row into an order request.
 */
package com.melvitia.smartyc.gz.payment.activity

import android.os.Bundle

import com.melvitia.smartyc.gz.payment.adapter.FlowPaymentItemView
import com.melvitia.smartyc.gz.payment.bean.FlowPaymentItem
import com.melvitia.smartyc.gz.payment.bean.FlowPaymentResult
import com.melvitia.smartyc.gz.payment.bean.PaymentItem
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest

class FlowPaymentActivity : BasePaymentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("流量")
        setNumberInputHint("请输入手机号码")
        setHintText("全国")
        // The adapter needs this binder to show the FlowPaymentItem entries that the observer
        // delivers.
        multiTypeAdapter.register(FlowPaymentItem::class.java, FlowPaymentItemView())
    }

    override fun setObserve() {
        paymentViewModel.flowPaymentData.observe(this, object : ProgressStatusObserver<FlowPaymentResult>() {
            override fun onChanged(result: FlowPaymentResult?) {
                result?.apply {
                    message?.let { setMobileMessage(it) }
                    // A null data list becomes an empty one, so old rows are cleared rather than
                    // kept.
                    multiTypeAdapter.setItems(data ?: emptyList<Any>())
                    multiTypeAdapter.notifyDataSetChanged()
                    // Drops the earlier selection, because it belonged to the list that was just
                    // replaced.
                    paymentItem = null
                }
            }
        })
    }

    override fun checkNumber(number: String): Boolean {
        // Only the length is checked, so any 11-character string passes and a 10-character one
        // fails.
        return number.length == 11
    }

    override fun getPriceData() {
        paymentViewModel.getFlowPaymentData(getNumber())
    }

    override fun generateOrderRequest(paymentItem: PaymentItem): PaymentOrderRequest? {
        // Callers must pass a FlowPaymentItem, or this cast throws ClassCastException.
        val flowPaymentItem = paymentItem as FlowPaymentItem
        return PaymentOrderRequest().apply {
            totalFee = flowPaymentItem.totalFee
            body = "流量充值"
            type = "1"
            num = getNumber()
            city = "重庆"
            productCode = flowPaymentItem.productCode
            amount = flowPaymentItem.amount
        }
    }

    override fun getDefaultItemDesc(): String {
        return "M"
    }
}
