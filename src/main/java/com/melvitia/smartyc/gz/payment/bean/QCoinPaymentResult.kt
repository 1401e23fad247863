/*
 * Q coin result holding a status message and the item list; both may be null.
 */
package com.melvitia.smartyc.gz.payment.bean

data class QCoinPaymentResult(
    // 状态信息:success
    var message: String? = null,
    var data: MutableList<QCoinPaymentItem>? = null
)
