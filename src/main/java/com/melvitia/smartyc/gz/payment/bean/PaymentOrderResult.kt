/*
 * Holds the order number from a payment order request; it stays null until set.
 */
package com.melvitia.smartyc.gz.payment.bean

data class PaymentOrderResult(
    var orderNum: String? = null
)
