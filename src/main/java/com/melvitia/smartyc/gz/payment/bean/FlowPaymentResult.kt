/*
 * Pairs a message with an optional FlowPaymentItem list, both null by default.
 */
package com.melvitia.smartyc.gz.payment.bean

data class FlowPaymentResult(
    var message: String? = null,
    var data: List<FlowPaymentItem>? = null
) {
}
