/*
 * Holds one service record as plain mutable properties, with an integer id and every other value a
 * nullable string.
 */
package com.melvitia.smartyc.gz.main.bean

/**
 * Every parameter has a default, so a record can be built with no arguments. Being a data class,
 * equality and copy cover all these properties. Sort and clicks are strings, so comparing them
 * compares text, not numbers.
 */
data class Service(
        var id: Int = 0,//主属性
        var name: String? = null,
        var status: String? = null,//是否启用字段
        var serviceType: String? = null,//服务类型
        var sort: String? = null, //排序
        var isUnderService: String? = null,
        var isRecommend: String? = null,
        var joinType: String? = null,
        var isSingleSupplier: String? = null,
        var createdTime: String? = null,
        var createdBy: String? = null,
        var updateTime: String? = null,
        var updateBy: String? = null,
        var clicks: String? = null,//点击量
        var icon: String? = null,
        var interfaceProvider: String? = null,
        var interfaceDesc: String? = null,
        var outerChainProvider: String? = null,
        var outerChainName: String? = null,
        var outerChainAddr: String? = null,
        var typeCount: String? = null,
        var serviceTypeName: String? = null//类别名称
)
