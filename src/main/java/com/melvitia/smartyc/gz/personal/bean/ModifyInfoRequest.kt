/*
 * Profile change request: an optional Base64 head portrait and an optional nickname.
 */
package com.melvitia.smartyc.gz.personal.bean

data class ModifyInfoRequest(
    var headPortraitBase64: String? = null,
    var nickname: String? = null
)
