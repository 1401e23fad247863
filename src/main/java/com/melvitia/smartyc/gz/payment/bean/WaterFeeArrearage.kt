/*
 * Water fee arrears, holding the total owed and its itemised list; both are nullable.
 */
package com.melvitia.smartyc.gz.payment.bean

data class WaterFeeArrearage(

    // 水费欠费金额
    var sum: String? = null,

    // 水费欠费列表
    var list: MutableList<Arrearage>? = null
)
