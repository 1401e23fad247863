/*
 * Wraps a single non-null message id for marking a message read.
 */
package com.melvitia.smartyc.gz.message.bean

data class ReadMessageRequest(

    //消息id
    var messageId:Int

)
