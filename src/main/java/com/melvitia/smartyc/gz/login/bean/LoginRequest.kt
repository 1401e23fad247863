/*
 * Carries username and password, both required; regisId is optional and defaults to null.
 */
package com.melvitia.smartyc.gz.login.bean

data class LoginRequest(
    var username: String,
    var password: String,
    var regisId: String? = null
)
