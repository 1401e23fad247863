/*
 * Request for a Q coin payment, holding the required non-null QQ account.
 */
package com.melvitia.smartyc.gz.payment.bean

data class QCoinPaymentRequest(
    // Q币账号
    var qq: String
)
