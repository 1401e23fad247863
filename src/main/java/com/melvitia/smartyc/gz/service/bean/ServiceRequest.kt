/*
 * Wraps one Int id that has no default, so every construction must supply it.
 */
package com.melvitia.smartyc.gz.service.bean

data class ServiceRequest(
    var id: Int
)
