/*
 * Base for selectable entries: subclasses supply price and desc text, while isSelected starts
 * false.
 */
package com.melvitia.smartyc.gz.payment.bean

abstract class PaymentItem {
    abstract fun price():String

    var isSelected = false

    abstract fun desc():String
}
