/*
 * Reports two separate flags, for the code check and the modification, both defaulting to false.
 */
package com.melvitia.smartyc.gz.login.bean

data class ForgetResult(
    var verifyCodeResult: Boolean = false,
    var modifyResult: Boolean = false
)
