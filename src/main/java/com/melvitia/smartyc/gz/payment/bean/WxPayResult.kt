/*
 * Carries payment request parameters as nullable strings; all default to null, which also gives
 * the class a no-argument constructor on the JVM.
 */
package com.melvitia.smartyc.gz.payment.bean

data class WxPayResult(
    var appId: String? = null,
    var nonceStr: String? = null,
    var packageValue: String? = null,
    var partnerId: String? = null,
    var timeStamp: String? = null,
    var prepayId: String? = null,
    var sign: String? = null
)
