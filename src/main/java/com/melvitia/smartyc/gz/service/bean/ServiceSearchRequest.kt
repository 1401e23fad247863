/*
 * Holds one optional name; constructing it without arguments leaves name null.
 */
package com.melvitia.smartyc.gz.service.bean

data class ServiceSearchRequest(
    var name: String? = null,
)
