package com.melvitia.smartyc.gz.login.bean.threepartylogin

import com.melvitia.smartyc.gz.login.bean.LoginResult

/**
 * 三方登录返回字段结果说明
 * user：用户登录成功信息
 * authsResult ： 是否可登陆返回值0可登陆，1不可登陆需绑定，2重试，3服务异常稍后重试
 */
data class ThreePartyLoginResult(
    var authsResult: Int?=null,
    var user: LoginResult
)
