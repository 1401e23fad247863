/*
 * Q coin item whose name and face value supply PaymentItem's price and description.
 */
package com.melvitia.smartyc.gz.payment.bean

data class QCoinPaymentItem(
    // 标准名称
    var name: String? = null,
    // 面值
    var totalFee: String? = null
) : PaymentItem() {
    override fun price(): String {
        return totalFee ?: ""
    }

    override fun desc(): String {
        // Gives two lines, the name then the face value plus 元; null fields become empty.
        return """${name ?: ""}
            |${totalFee ?: ""}元""".trimMargin()
    }
}
