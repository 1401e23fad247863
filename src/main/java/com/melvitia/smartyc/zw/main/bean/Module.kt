/*
 * Holds nullable text fields and nested Groups; only expand is non-null, defaulting to false, and
 * every field is mutable.
 */
package com.melvitia.smartyc.zw.main.bean

data class Module(
    var name: String? = null,
    var image: String? = null,
    var type: String? = null,
    var value: String? = null,
    var sort: String? = null,
    var extra: String? = null,
    var groups: Groups? = null,
    var expand: Boolean = false,
    var xiaoduoUrl: String? = null
)
