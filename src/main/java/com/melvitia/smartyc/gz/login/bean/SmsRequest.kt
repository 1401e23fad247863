package com.melvitia.smartyc.gz.login.bean

/**
 * Body of isNotRegistered.json and sms/send. type: "2" forget password, "3" bind a third-party
 * account, "4" SMS login; left null for registration.
 */
data class SmsRequest(
    var mobile: String? = null,
    var type: String? = null
)
