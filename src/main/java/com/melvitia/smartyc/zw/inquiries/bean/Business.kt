package com.melvitia.smartyc.zw.inquiries.bean

/**
 *    desc   : 业务查询参数bean
 */

data class Business(
        var itemCount: Int? = null,//总记录数
        var startIndex: String? = null,//当前起始记录数
        var pageSize: Int? = null,//每页的行数
        var orderFlag: Int? = null,//是否区分大小写，排序标记(true为区分大小写)
        var orderField: String? = null,//排序字段(空格隔开，显式说明大小写)
        var groupFlag: String? = null,//是否区分大小写，分组标记(true为区分大小写)
        var groupField: String? = null,

        var id: String? = null,
        var userId: String? = null,
        var customerId: String? = null,
        var businessId: String? = null,
        var businessName: String? = null,
        var serialNumber: String? = null,//业务项目申报流水号
        var auditStatus: String? = null,//业务审查状态:NOT_AUDIT(未审核)
        var createdTime: Long? = null,
        var userCode: String? = null,//组织机构代码证号码
        var itemCode: String? = null,//编号
        var applyMode: String? = null,//申报类型
        var eventStatus: String? = null,//业务事项状态: ACCEPTED(已受理)
        var govNoteType: String? = null, //政务提示类别
        var ywfl: String? = null,//事项类别
        var preStpe: String? = null,//业务预审状态: PASSED(通过)
        var transactMode: String? = null,//业务申报方式:ONLINE(在线)
        var pullMode: String? = null,//证照领取方式:BY_MAIL(邮寄)
        var mailPerson: String? = null,//领取邮寄人
        var mailPhone: String? = null,//邮寄联系人电话
        var mailAddress: String? = null,//邮寄收件地址

        var orderStatus: String? = null,//预约状态 ORDER_SUCCEED(预约成功)
        var currentGovernmentId: String? = null,
        var governmentId: String? = null,
        var currentCustomerId: String? = null,
        var completionTime: String? = null,
        var orderNo: String? = null
)
