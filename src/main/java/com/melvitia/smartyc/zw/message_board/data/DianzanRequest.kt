package com.melvitia.smartyc.zw.message_board.data

// 点赞请求实体类
data class DianzanRequest(

    var thumbsUp : Boolean? = null,
    var thumbsType : Int? = null,
    var commentId : String? = null,
    var userId : String? = null,
    var noteId : String? = null,
)
