/*
 * Carries mobile, verification code and new password, all three required and non-null.
 */
package com.melvitia.smartyc.gz.login.bean

data class ForgetRequest(
    var mobile: String,
    var verifyCode: String,
    var newPassword: String
)
