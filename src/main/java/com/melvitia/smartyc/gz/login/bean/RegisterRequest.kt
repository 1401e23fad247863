package com.melvitia.smartyc.gz.login.bean

/**
 * Body of register.json. The code comes before the push registration id, and the password last.
 */
data class RegisterRequest(
    var mobile: String,
    var verifyCode: String,
    var regisId: String?,
    var password: String
)
