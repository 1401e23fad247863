/*
 * Pairs a message with an optional list of MobilePaymentItem prices, both null by default.
 */
package com.melvitia.smartyc.gz.payment.bean

data class MobilePaymentResult(
    var message: String? = null,
    var mobilePaymentList: List<MobilePaymentItem>? = null
) {
}
