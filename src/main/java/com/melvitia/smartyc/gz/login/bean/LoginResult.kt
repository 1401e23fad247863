package com.melvitia.smartyc.gz.login.bean

/**
 * The logged-in user as the server returns it (login.json, and `user` in the SMS and third-party
 * login answers). It is also kept as JSON in LoginLiveData.loginResultJson. Every field may be
 * missing, so all are nullable.
 */
data class LoginResult(
    var accessToken: String? = null,
    var oldToken: String? = null,
    var username: String? = null,
    /**
     * Stored as LoginLiveData.gzid.
     */
    var userId: String? = null,
    var loginTime: String? = null,
    var nickname: String? = null,
    var headPortrait: String? = null,
    /**
     * The real-name fields, filled after verification.
     */
    var realName: String? = null,
    var certNo: String? = null,
    var nation: String? = null,
    var registeredAddr: String? = null,
    var birthday: String? = null,
    var gender: String? = null,
    var age: String? = null
)
