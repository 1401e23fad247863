/*
 * Password change request; both the old and the new password are required.
 */
package com.melvitia.smartyc.gz.personal.bean

data class ModifyPasswordRequest(
    var oldPassword: String,
    var newPassword: String
)
