/*
 * Lets the UI load pages of messages and mark one read, delegating both to the injected
 * repository; list pages arrive through messageData, not as return values.
 */
package com.melvitia.smartyc.gz.message.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.bean.PageResult
import com.melvitia.smartyc.gz.message.bean.Message
import com.melvitia.smartyc.gz.message.bean.ReadMessageRequest
import com.melvitia.smartyc.gz.message.repository.IMessageRepository

class MessageViewModel(private val repository: IMessageRepository) : RepositoryViewModel<IMessageRepository>(repository) {

    val messageData by lazy { StatusLiveData<PageResult<Message>>() }

    /**
     * Each call posts into the same messageData, so one observer sees every page requested.
     */
    fun getMessageList(page: Int, status: String) = repository.getMessageList(page, status, messageData)

    fun readMessage(messageId: Int) = repository.readMessage(ReadMessageRequest(messageId))

}
