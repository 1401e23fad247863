/*
 * Contract for message data access: getMessageList delivers a page into the caller's
 * StatusLiveData, while readMessage returns nothing, so callers get no result from it.
 */
package com.melvitia.smartyc.gz.message.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.bean.PageResult
import com.melvitia.smartyc.gz.message.bean.Message
import com.melvitia.smartyc.gz.message.bean.ReadMessageRequest

interface IMessageRepository : IRepository {

    fun getMessageList(pageNo: Int, readState: String, messageData: StatusLiveData<PageResult<Message>>)

    fun readMessage(readMessageRequest: ReadMessageRequest)
}
