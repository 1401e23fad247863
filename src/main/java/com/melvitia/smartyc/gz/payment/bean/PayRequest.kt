/*
 * Wraps one required, non-null order number.
 */
package com.melvitia.smartyc.gz.payment.bean

data class PayRequest(
    var orderNum: String
) {
}
