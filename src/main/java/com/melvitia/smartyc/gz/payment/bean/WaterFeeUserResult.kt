/*
 * Holds one water-fee payment user's details as nullable strings; every field defaults to null, so
 * the class can be built from partial data.
 */
package com.melvitia.smartyc.gz.payment.bean

data class WaterFeeUserResult(
    var userAddress: String? = null,
    var userPhone: String? = null,
    var userAttr: String? = null,
    var userName: String? = null,
    var message: String? = null,
    var userId: String? = null,
    var remaining: String? = null,
    var waterCompany: String? = null
)
