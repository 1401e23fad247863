/*
 * Mutable record of one log entry (id, user, status, remark, reject reason, receiver and creation
 * time), plus paging, ordering and grouping fields.
 */
package com.melvitia.smartyc.zw.inquiries.bean

/**
 * Every property is nullable and defaults to null, so callers must null-check each field before
 * use.
 */
data class LogList(
    var itemCount: Int? = null,
    var startIndex: Int? = null,
    var pageSize: Int? = null,
    var orderFlag: Int? = null,
    var orderField: String? = null,
    var groupFlag: String? = null,
    var groupField: String? = null,
    var id: Int? = null,
    var userId: Int? = null,
    var createdTime: Long? = null,
    var remark: String? = null,
    var status: String? = null,
    var userBusinessProgressId: String? = null,
    var rejectReason: String? = null,
    var createdTimeStr: String? = null,
    var logNumber: String? = null,
    var receiveId: String? = null,
    var receiveGovernmentId: String? = null,
    var receiveGovernmentName: String? = null,
    var receiveName: String? = null,
    var nickName:String?=null
)
