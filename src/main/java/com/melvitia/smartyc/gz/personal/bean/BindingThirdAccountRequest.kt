/*
 * Request pairing a third-party account's key, type and message with a username.
 */
package com.melvitia.smartyc.gz.personal.bean

data class BindingThirdAccountRequest(
    var thirdKey: String,
    var thirdType: String,
    var thirdMessage: String,
    var username: String
)
