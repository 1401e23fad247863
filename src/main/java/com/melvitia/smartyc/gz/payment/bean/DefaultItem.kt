/*
 * A payment item labelled by desc, or, when desc is null, by its price plus 元, such as "50元".
 */
package com.melvitia.smartyc.gz.payment.bean

open class DefaultItem(var price: String? = null, var desc: String? = null) : PaymentItem() {
    override fun price(): String {
        return price.orEmpty()
    }

    override fun desc(): String {
        return desc ?: price() + "元"
    }
}
