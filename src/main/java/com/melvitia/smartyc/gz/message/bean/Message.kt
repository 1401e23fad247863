/*
 * Holds one message's fields; all are mutable and nullable, and the binder treats readState as "N"
 * or "Y".
 */
package com.melvitia.smartyc.gz.message.bean

data class Message(
    //消息id
    var messageId: Int? = null,
    //消息主题
    var title: String? = null,
    //消息内容
    var content: String? = null,
    //消息阅读状态
    var readState: String? = null,
    //消息创建时间
    var createdTime: String? = null
)
