package com.melvitia.smartyc.gz.login.bean.threepartylogin

import com.melvitia.smartyc.gz.login.bean.LoginResult

/**
 * 手机号码绑定三方登录凭据返回结构体
 * @param user 用户登录成功信息
 * @param verifyCodeResult 验证码发送结果
 * @param registResult 成功推送注册号
 */
data class SMSverifyResult(
    var verifyCodeResult: Boolean?=null,
    var registResult: Int?=null,
    var user: LoginResult
)
