/*
 * Holds nullable gender, avatar and nickname strings, each defaulting to null.
 */
package com.melvitia.smartyc.gz.login.bean.threepartylogin

data class ThridMesssage(
    /**
     * 性别
     */
    var gender: String? = null,
    /**
     * 头像
     */
    var icon: String? = null,
    /**
     * 昵称
     */
    var nickname: String? = null
)
