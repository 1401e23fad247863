/*
 * Holds a nullable type, four nullable integer fields for customer-service attitude, service
 * quality, handling speed and platform service, and an input string, all mutable and null by
 * default.
 */
package com.melvitia.smartyc.zw.vedioservice.data

class JsonStrPINGJIE (
        var type: Int? = null,
        var attitude_of_customer_service: Int? = null,
        var service_quality: Int? = null,
        var handling_speed: Int? = null,
        var platform_service: Int? = null,
        var input: String? = null
)
