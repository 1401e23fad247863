/*
 * A PaymentItem whose desc appends 元 to the price, so "50" reads "50元".
 */
package com.melvitia.smartyc.gz.payment.bean

data class MobilePaymentItem(
    var price: String
) : PaymentItem() {
    override fun price(): String = price

    override fun desc(): String {
        return price + "元"
    }
}
