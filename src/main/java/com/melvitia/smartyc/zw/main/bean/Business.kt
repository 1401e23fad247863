package com.melvitia.smartyc.zw.main.bean

/**
 * 业务办理
 * */
data class Business(
        // 事项名称
        var businessName: String? = null,
        // 事项id
        var id: Int? = null
)
