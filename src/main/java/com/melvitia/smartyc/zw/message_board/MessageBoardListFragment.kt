/*
 * Shows a paged list of TucaoMessage items in a RecyclerLayout, driven by pull-to-refresh,
 * load-more and item updates posted on RxBus. onViewCreated maps the fragment tag to type and
 * listType, sets up the layout, registers the LiveData observer, then subscribes to RxBus channel
 * 5 or 6 depending on type. Each refresh or load-more fills the shared request and asks the view
 * model; the observer then replaces or appends to list and moves afterId to the last item's id.
 * refreshOrLoadMore, set before each request, tells the observer which spinner to stop and whether
 * to replace or append.
 */
package com.melvitia.smartyc.zw.message_board

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.widget.CommonDialog
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.message_board.data.TucaoMessage
import com.melvitia.smartyc.zw.message_board.data.TucaoMessageList
import com.melvitia.smartyc.zw.message_board.data.TucaoMessageRequest
import com.melvitia.smartyc.zw.message_board.itemview.TucaoItemView
import com.melvitia.smartyc.zw.message_board.model.TucaoMessageListViewModel
import com.melvitia.smartyc.zw.message_board.repository.TucaoMessageRepository

class MessageBoardListFragment : BaseFragment() {
    override val layoutRes = R.layout.message_board_list_fragment

    /**
     * Lazy, so the item view takes whatever type holds at first access; with a tag that is first
     * the register call in initRecycleListMessage, after the tag has set type.
     */
    val tucaoItemView: TucaoItemView by lazy {
        TucaoItemView(activity!!, type)
    }

    /**
     * Starts as an ArrayList because the code casts it to MutableList to append pages and swap
     * edited items in place.
     */
    var list: List<TucaoMessage> = ArrayList()
    var request: TucaoMessageRequest = TucaoMessageRequest()
    val refresh = 0
    val loadMore = 1
    /**
     * Holds the mode of the latest request, either refresh or loadMore, for the observer to read.
     */
    var refreshOrLoadMore = 0
    /**
     * Paging cursor sent with each request: 0 asks for the first page, and each non-empty result
     * sets it to the last item's id.
     */
    var afterId: Long? = null
    /**
     * Set to 0, 1 or 2 from the tag; stays null if the tag matches none of the known tags.
     */
    var listType: Int? = null
    var listSize = 20//每页加载条数
    var type   //0-实名，1-匿名
            = 1
    var userId: String? = null
    /**
     * ViewModelProviders keeps one view model per fragment, so the factory and its repository are
     * only used when none exists yet.
     */
    val tucaoMessageListViewModel: TucaoMessageListViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(TucaoMessageRepository::class.java, TucaoMessageRepository())).get(TucaoMessageListViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once here, so a later change to gzid is only picked up when the view is created
        // again.
        userId = gzid
        afterId = 0
        tag?.let {
            initRecycleListMessage(it)
        }
        registerTucaoMessageListObserver()
        //收到更新后的消息时替换当前位置的数据
        if (type == 1) {
            // Relies on initRecycleListMessage having set type from the tag; with no tag, type
            // keeps its default of 1 and channel 5 is used.
            addToCompositeDisposable(RxBus.toObservable<TucaoMessage>(5).subscribe {
                Log.d("message_message", it.toString())
                // Guards the replace: with 3 items loaded and currentPosition 5 the update is
                // dropped.
                if (list.size > tucaoItemView.currentPosition) {
                    (list as MutableList)[tucaoItemView.currentPosition] = it

                    Log.d(
                        "message_message",
                        "position:" + tucaoItemView.currentPosition + "--" + it.toString()
                    )


                    // Passes a fresh copy so the layout gets a list separate from the one this
                    // fragment mutates.
                    this@MessageBoardListFragment.view?.findViewById<RecyclerLayout>(R.id.recyclelayout)?.setItems(list.toMutableList())
                }

            })
        } else {
            addToCompositeDisposable(RxBus.toObservable<TucaoMessage>(6).subscribe {
                Log.d("message_message", it.toString())
                if (list.size > tucaoItemView.currentPosition) {
                    (list as MutableList)[tucaoItemView.currentPosition] = it

                    Log.d(
                        "message_message",
                        "position:" + tucaoItemView.currentPosition + "--" + it.toString()
                    )
                    this@MessageBoardListFragment.view?.findViewById<RecyclerLayout>(R.id.recyclelayout)?.setItems(list.toMutableList())
                }

            })
        }

    }

    /*留言列表livedata观察*/
    fun registerTucaoMessageListObserver() {
        tucaoMessageListViewModel.data.observe(this, object : StatusObserver<TucaoMessageList>() {
            override fun onChanged(t: TucaoMessageList?) {
                // Only the spinner of the mode that started the request is stopped.
                if (refreshOrLoadMore == refresh) {
                    view!!.findViewById<RecyclerLayout>(R.id.recyclelayout).finishRefresh()
                } else {
                    view!!.findViewById<RecyclerLayout>(R.id.recyclelayout).finishLoadMore()
                }
                // A null or empty page changes nothing, so list and afterId stay as they were; an
                // empty load-more simply ends paging for now.
                if (t?.noteList != null) {
                    if (t.noteList?.size != 0) {
                        if (refreshOrLoadMore == refresh) {
                            list = t.noteList!!
                        } else {
                            (list as MutableList).addAll(t.noteList!!)
                        }
                        // For example, if the last shown item has id 11, the next load-more sends
                        // afterId 11.
                        afterId = list[list.lastIndex].id
                        view!!.findViewById<RecyclerLayout>(R.id.recyclelayout)
                            .setItems(list.toMutableList())
                    }
                }
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                Log.d("吐槽消息列表", error.message.toString())
                if (refreshOrLoadMore == refresh) {
                    view!!.findViewById<RecyclerLayout>(R.id.recyclelayout).finishRefresh()
                } else {
                    view!!.findViewById<RecyclerLayout>(R.id.recyclelayout).finishLoadMore()
                }

                // Only a message containing this text opens the login dialog; other errors just
                // stop the spinner.
                if (error.message?.contains("TOKEN_INVALID") == true) {//token失效

                    (CommonDialog(CommonDialog.Type.COMMON, activity!!))
                        .setConfirm("登录") {
                            // Confirming posts Message(-1, ...) on RxBus for whoever listens to
                            // it.
                            RxBus.post(
                                Message(
                                    -1,
                                    "你的登录已过期，请重新登录"
                                )
                            )
                        }.setTitle("登录提示")
                        .setContent("你的登录已过期，请重新登录").show()

                }
            }
        })
    }

    fun initRecycleListMessage(tag: String) {
        // Each known tag fixes both type and listType; an unmatched tag keeps type 1 and listType
        // null.
        if (tag == MessageBoardFragment.nimingTag) {
            type = 1
            listType = 0
        } else if (tag == MessageBoardFragment.shimingTag) {
            type = 0
            listType = 0
        } else if (tag == MessageBoard2Activity.shimingAndwocanyudeTag) {
            type = 0
            listType = 2
        } else if (tag == MessageBoard2Activity.shimingAndwofabudeTag) {
            type = 0
            listType = 1
        } else if (tag == MessageBoard2Activity.nimingAndwocanyudeTag) {
            type = 1
            listType = 2
        } else if (tag == MessageBoard2Activity.nimingAndwofabudeTag) {
            type = 1
            listType = 1
        }


        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        view!!.findViewById<RecyclerLayout>(R.id.recyclelayout).setLayoutManager(manager)
        // Starts a refresh on setup, which goes through the same onRefresh path as a manual pull.
        view!!.findViewById<RecyclerLayout>(R.id.recyclelayout).autoRefresh()
        view!!.findViewById<RecyclerLayout>(R.id.recyclelayout)
            .register(TucaoMessage::class.java, tucaoItemView)
        view!!.findViewById<RecyclerLayout>(R.id.recyclelayout).setItems(list.toMutableList())
        view!!.findViewById<RecyclerLayout>(R.id.recyclelayout).setOnRefresh { refreshLayout ->
            afterId = 0
            getDataAndFinsh(refresh)
        }
        // Load-more keeps afterId, so it asks for the items after the last one shown.
        view!!.findViewById<RecyclerLayout>(R.id.recyclelayout).setOnLoadMore { refreshLayout, _ ->
            getDataAndFinsh(loadMore)
        }
    }

    /**
     * Overwrites every field of the one shared request on each call, so nothing from an earlier
     * mode carries over.
     */
    fun getDataAndFinsh(mode: Int) {
        refreshOrLoadMore = mode
        request.listSize = listSize
        request.type = type
        request.listType = listType
        request.userId = userId
        request.afterId = afterId
        tucaoMessageListViewModel.getTucaoMessageList(request)
    }

    /**
     * Stored in shared preferences, read as "0" when nothing is saved.
     */
    var gzid: String by PropertyBySharedPref(default = "0")
}
