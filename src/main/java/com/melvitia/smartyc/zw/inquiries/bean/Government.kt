package com.melvitia.smartyc.zw.inquiries.bean

/**
 * 政府机构（Organization）
 */
data class Government constructor(
    /** 数据总条数  */
    var itemCount: Int? = null,
    /** 开始下标  */
    var startIndex: String? = null,
    /** 每页显示条数  */
    var pageSize: Int? = null,
    /** 排序标记  */
    var orderFlag: Int? = null,
    /** 排序字段值  */
    var orderField: String? = null,
    /** 分组标记  */
    var groupFlag: String? = null,
    /** 分组字段值  */
    var groupField: String? = null,

    var id: String? = null,
    /** 地区名称  */
    var governmentName: String? = null,
    /** 地址  */
    var address: String? = null,
    /** 固定电话  */
    var telphone: String? = null,
    /** 是否删除  */
    var deleted: String? = null,
    /** 创建日期  */
    var createdTime: String? = null,
    /** 创建人id  */
    var createdBy: String? = null,
    /** 修改时间  */
    var updatedTime: String? = null,
    /** 修改人的id  */
    var updatedBy: String? = null,
    /** 备注  */
    var remarks: String? = null
)
