/*
 * Mutable data holder for a verification record; every field defaults to null except result
 * (false) and fromType (0).
 */
package com.melvitia.smartyc.zw.web

data class Verified(
    var id: Int? = null,
    var createdTime: String? = null,
    var idCard: String? = null,
    var name: String? = null,
    var callback: String? = null,

    var notifyId: String? = null,
    var ocrId: String? = null,
    var userId: String? = null,

    var type: Int? = null,
    var result: Boolean = false,
    var fromType: Int = 0,
)
