/*
 * Specialises the payment screen for broadband by setting the title and hints and accepting any
 * eight-character number. Once the number is valid, it swaps in six broadband amount items. It
 * builds an order from the chosen item's price and the typed number.
 */
package com.melvitia.smartyc.gz.payment.activity

import android.os.Bundle
import com.melvitia.smartyc.gz.payment.adapter.BroadbandItemView
import com.melvitia.smartyc.gz.payment.bean.BroadbandPaymentItem
import com.melvitia.smartyc.gz.payment.bean.DefaultItem
import com.melvitia.smartyc.gz.payment.bean.PaymentItem
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest

class BroadbandPaymentActivity : BasePaymentActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = "宽带缴费"

        setNumberInputHint("请输入宽带号码")

        setHintText("选择金额")

        // Registered after super.onCreate. The initial empty text has already led to setDefault,
        // so no broadband items are shown before this point.
        multiTypeAdapter.register(BroadbandPaymentItem::class.java, BroadbandItemView())
    }

    override fun checkNumber(number: String): Boolean {
        // Only length counts: "12345678" passes, seven or nine characters fail, and letters are
        // not rejected.
        if (number.length == 8){
            return true
        }
        return false
    }

    override fun getPriceData() {
        super.getPriceData()
        multiTypeAdapter.setItems(arrayListOf(
                BroadbandPaymentItem("10"),
                BroadbandPaymentItem("20"),
                BroadbandPaymentItem("30"),
                BroadbandPaymentItem("100"),
                BroadbandPaymentItem("200"),
                BroadbandPaymentItem("300")
        ))
        multiTypeAdapter.notifyDataSetChanged()
        // Clearing the selection makes the user pick again from the new list.
        paymentItem = null
    }

    override fun generateOrderRequest(paymentItem: PaymentItem): PaymentOrderRequest? {
        // totalFee comes straight from the item's price, and num from the typed number. The caller
        // adds sourceTerminal and userId afterwards.
        val defaultItem = paymentItem as DefaultItem
        return PaymentOrderRequest().apply {
            totalFee = defaultItem.price
            body = "宽带缴费"
            type = "4"
            num = getNumber()
        }
    }
}
