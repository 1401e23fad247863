/*
 * Shows the paged message list. Refresh always requests page 1, load more requests nextPage, and
 * both answers arrive through one observer of messageData. isRefresh is set just before each
 * request and tells that observer whether to replace or append and which indicator to close.
 * nextPage is taken from the pageNo of each answer, so it follows the server. Read notifications
 * come in through an RxBus subscription made in onCreate and are forwarded to the view model.
 */
package com.melvitia.smartyc.gz.message.fragment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.MESSAGE_READ_MESSAGE
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.bean.PageResult
import com.melvitia.smartyc.gz.message.adapter.MessageItemBinder
import com.melvitia.smartyc.gz.message.bean.Message
import com.melvitia.smartyc.gz.message.model.MessageViewModel
import com.melvitia.smartyc.gz.message.repository.IMessageRepository
import com.melvitia.smartyc.gz.message.repository.MessageRepository

/**
 * 消息列表: pages the user's messages (20 a page, first page 1) with pull to refresh and load
 * more. Opening an unread message makes MessageItemBinder post RxBus code 1 with its id, which is
 * sent to the server here as read.
 */
class MessageFragment : BaseFragment() {

    override val layoutRes = R.layout.fragment_message

    private val messageViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IMessageRepository::class.java, MessageRepository()))
            .get(MessageViewModel::class.java)
    }

    private val messageItems = arrayListOf<Any>()

    /**
     * The page the next load more asks for.
     */
    private var nextPage = 1

    /**
     * Whether the result being waited for replaces the list (refresh) or is added to it (load more).
     */
    private var isRefresh = true

    companion object {
        /**
         * readState sent to the server: empty asks for read and unread messages alike.
         */
        const val READ_STATE_ALL = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription is made in onCreate, so there is one per fragment instance rather than
        // one per view, and it is handed to addToCompositeDisposable.
        addToCompositeDisposable(RxBus.toObservable<Int>(MESSAGE_READ_MESSAGE).subscribe {
            messageViewModel.readMessage(it)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerLayout = view.findViewById<RecyclerLayout>(R.id.message_recycler_layout)
        recyclerLayout.register(Message::class.java, MessageItemBinder())
        recyclerLayout.setOnRefresh { refresh() }
        recyclerLayout.setOnLoadMore { _, _ ->
            isRefresh = false
            messageViewModel.getMessageList(nextPage, READ_STATE_ALL)
        }
        messageViewModel.messageData.observe(this, object : StatusObserver<PageResult<Message>>() {
            override fun onError(error: Throwable) {
                super.onError(error)
                // A failure closes only the running indicator as failed; the list and nextPage
                // stay as they were.
                if (isRefresh) {
                    recyclerLayout.finishRefresh(false)
                } else {
                    recyclerLayout.finishLoadMore(false)
                }
            }

            override fun onChanged(t: PageResult<Message>?) {
                // A null page counts as the last one.
                val hasNext = t?.hasNext ?: false
                if (isRefresh) {
                    messageItems.clear()
                    recyclerLayout.finishRefresh(true)
                    // This is reset after every refresh, so load more is re-enabled when the fresh
                    // first page says there is more.
                    recyclerLayout.refreshLayout.setNoMoreData(!hasNext)
                } else {
                    recyclerLayout.finishLoadMore(true, !hasNext)
                }
                messageItems.addAll(t?.rows.orEmpty())
                // For example, an answer with pageNo 2 sets nextPage to 3. Without a pageNo, the
                // counter just advances by one.
                nextPage = (t?.pageNo ?: nextPage) + 1
                recyclerLayout.setItems(messageItems)
            }
        })
    }

    override fun onInitData() {
        super.onInitData()
        refresh()
    }

    private fun refresh() {
        isRefresh = true
        messageViewModel.getMessageList(1, READ_STATE_ALL)
    }
}
