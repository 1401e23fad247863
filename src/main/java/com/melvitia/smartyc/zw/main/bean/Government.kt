package com.melvitia.smartyc.zw.main.bean

/**
 * 部门
 * */
data class Government(
        // 部门名称
        var governmentName: String? = null,
        // 部门ID
        var govId: Int? = null,
        // 事项列表
        var businessList: List<Business>
)
