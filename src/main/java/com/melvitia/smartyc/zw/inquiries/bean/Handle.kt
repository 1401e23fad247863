package com.melvitia.smartyc.zw.inquiries.bean

/**
 * 办理状态实体
 */
data class Handle constructor (
        /**
         * 主键ID
         */
        var id : String? = null,
        /**
         * 业务名称
         */
        var businessName: String? = null,
        /**
         * 发送机构名称
         */
        var governmentName: String? = null,
        /**
         * 订单状态
         */
        var orderStatus: String? = null,
        /**
         * 通道
         */
        var channel: String? = null,
        /**
         * 发送时间
         */
        var createdTime: String? = null,
        /**
         * 排序
         */
        var sort: Int? = null
)
