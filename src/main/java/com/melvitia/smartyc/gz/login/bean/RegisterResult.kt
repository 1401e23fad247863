package com.melvitia.smartyc.gz.login.bean

/**
 * Registration succeeded only when both flags are true; both start false.
 */
data class RegisterResult(
    var registerResult: Boolean = false,
    var verifyCodeResult: Boolean = false
)
