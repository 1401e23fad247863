/*
 * Mutable holder whose properties all default to null, so a no-argument instance is valid.
 */
package com.melvitia.smartyc.zw.inquiries.bean

data class HandleDetails(
    var sort: String? = null,
    var government: Government? = null,
    var business: Business? = null,
    var logList: List<LogList>? = null,
    var evaluate: Evaluated?=null
)
