/*
 * Holds optional paging fields for a post-list request; every field defaults to null.
 */
package com.melvitia.smartyc.zw.message_board.data

data class TucaoMessageRequest (
    var type:Int?=null,
    var listSize:Int?=null,
    var listType:Int?=null,
    var afterId:Long?=null,
    var userId: String? = null,
)
