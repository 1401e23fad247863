package com.melvitia.smartyc.zw.main.bean

/**
 * 业务办理请求参数
 * */
data class BusinessRequest(
        var businessName: String? = null,
        // 部门ID
        var govId: Int? = null
)
