/*
 * Holds one arrearage record, and every field is nullable with a default of null.
 */
package com.melvitia.smartyc.gz.payment.bean

data class Arrearage(
    var arrearageMonth: String? = null,
    var arrearageMoney: String? = null,
    var userName: String? = null,
    var message: String? = null,
    var userId: String? = null
)
