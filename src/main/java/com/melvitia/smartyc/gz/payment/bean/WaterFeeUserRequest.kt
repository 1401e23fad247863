/*
 * Request holding the required, non-null water fee account number.
 */
package com.melvitia.smartyc.gz.payment.bean

data class WaterFeeUserRequest(
    // 水费户号
    var userId: String
)
