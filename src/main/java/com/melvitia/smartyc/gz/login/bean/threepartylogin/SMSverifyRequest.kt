/*
 * Bundles a mobile number and its SMS code with a third-party key, login type and push
 * registration id.
 */
package com.melvitia.smartyc.gz.login.bean.threepartylogin

data class SMSverifyRequest(
    /**
     * 手机号码
     */
    var mobile: String? = null,
    /**
     * 手机验证码
     */
    var verifyCode: String? = null,
    /**
     * 第三方凭据键值
     */
    var thirdKey: String? = null,
    /**
     * 第三方登录类型
     */
    var thirdType: String? = null,
    /**
     * 登录成功后推送注册id
     */
    var regisId: String? = null
)
