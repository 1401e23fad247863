package com.melvitia.smartyc.zw.message_board.data

// 发布投诉字段实体类
data class FabuTucaoRequest(
    var type : Int? = null,
    var userId : String? = null,
    var name : String? = null,
    var content : String? = null,
    var imageUrls : List<String>? = null,
    var channel : Int = 0
)
