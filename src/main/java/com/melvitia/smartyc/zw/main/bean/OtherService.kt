/*
 * Describes an entry with nullable name, desc and url strings plus a nullable Int icon.
 */
package com.melvitia.smartyc.zw.main.bean

data class OtherService(
    var name: String? = null,
    var desc: String? = null,
    var icon: Int? = null,
    var url: String? = null
)
