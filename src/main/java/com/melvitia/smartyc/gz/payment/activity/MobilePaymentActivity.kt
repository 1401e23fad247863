/*
 * Sets up the shared payment screen for phone-credit top-ups in the same way as the data screen.
 * getPriceData requests prices for the entered number, the observer fills the adapter with
 * MobilePaymentItem rows, and generateOrderRequest builds the order from the selected row.
 */
package com.melvitia.smartyc.gz.payment.activity

import android.os.Bundle

import com.melvitia.smartyc.gz.payment.adapter.MobilePaymentItemView
import com.melvitia.smartyc.gz.payment.bean.MobilePaymentItem
import com.melvitia.smartyc.gz.payment.bean.MobilePaymentResult
import com.melvitia.smartyc.gz.payment.bean.PaymentItem
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest

class MobilePaymentActivity : BasePaymentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("话费")
        setNumberInputHint("请输入手机号码")
        setHintText("选择金额")
        // Lets the adapter render the MobilePaymentItem rows that the observer supplies.
        multiTypeAdapter.register(MobilePaymentItem::class.java, MobilePaymentItemView())
    }

    override fun setObserve() {
        paymentViewModel.mobilePaymentData.observe(this, object : ProgressStatusObserver<MobilePaymentResult>() {
            override fun onChanged(result: MobilePaymentResult?) {
                result?.apply {
                    message?.let { setMobileMessage(it) }
                    // A null mobilePaymentList is replaced by an empty list, so stale rows are
                    // cleared.
                    multiTypeAdapter.setItems(mobilePaymentList ?: emptyList<Any>())
                    multiTypeAdapter.notifyDataSetChanged()
                    // The previous selection is discarded because its list was just replaced.
                    paymentItem = null
                }
            }
        })
    }

    override fun checkNumber(number: String): Boolean {
        return number.length == 11
    }

    override fun getPriceData() {
        paymentViewModel.getMobilePaymentData(getNumber())
    }

    override fun generateOrderRequest(paymentItem: PaymentItem): PaymentOrderRequest? {
        // Throws ClassCastException unless the selected item is a MobilePaymentItem.
        val mobilePaymentItem = paymentItem as MobilePaymentItem
        return PaymentOrderRequest().apply {
            // The total comes from the item's price. Unlike the data screen, no product code or
            // amount is set.
            totalFee = mobilePaymentItem.price
            body = "话费充值"
            type = "0"
            num = getNumber()
            ipAddress = "203.0.113.116"
        }
    }
}
