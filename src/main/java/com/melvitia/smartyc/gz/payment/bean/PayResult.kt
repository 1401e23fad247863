/*
 * Reads resultStatus from a payment result map; it is null if the map or the key is missing.
 */
package com.melvitia.smartyc.gz.payment.bean

/**
 * The result map Alipay's PayTask.payV2 returns; "9000" in resultStatus means paid.
 */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
}
