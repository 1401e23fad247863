package com.melvitia.smartyc.gz.login.bean.threepartylogin

/**
 * 三方登录请求体结构体
 */
data class ThreePartyLoginRequest(
    /**
     * 第三方凭据键值
     */
    var thirdKey: String? = null,
    /**
     * 第三方登录类型
     */
    var thirdType: String? = null,
    /**
     * thirdMessage：第三方信息实体json
     */
    var thirdMessage: String? = null,
    /**
     * 登录成功后推送注册id
     */
    var regisId: String? = null
)
