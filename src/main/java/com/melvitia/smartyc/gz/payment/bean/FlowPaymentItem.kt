/*
 * A flow payment item priced by totalFee and labelled by its name and fee on two lines.
 */
package com.melvitia.smartyc.gz.payment.bean

data class FlowPaymentItem(
    var name: String? = null,
    var productCode: String? = null,
    var area: String? = null,
    var totalFee: String? = null,
    var amount: String? = null
) : PaymentItem() {
    override fun price(): String {
        return totalFee.orEmpty()
    }

    override fun desc(): String {
        // trimMargin strips up to the bar, so name "1GB" and fee "30" give "1GB\n30元".
        return """${name.orEmpty()}
            |${totalFee.orEmpty()}元""".trimMargin()
    }
}
