/*
 * Holds a type, a user event id and a boolean result, each nullable and defaulting to null.
 */
package com.melvitia.smartyc.zw.vedioservice.data

data class JsonMessageCallBack(
    var type: Int ?= null,
    var userEventId: String ?= null,
    var callbackBooleanResult: Boolean ?= null
)
