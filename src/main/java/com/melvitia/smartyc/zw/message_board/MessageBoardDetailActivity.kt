/*
 * Shows one board post passed in through the intent, with its author, content, time, comment list
 * and like count, and lets the user toggle a like or add a comment. onCreate reads the extras,
 * fills the views, wires the click handlers, then registers observers on two lazily created view
 * models. Each handler changes local state first and then calls dianzan or sendPinglun, whose
 * results come back through those observers. Like changes are applied to tucaoMessage before the
 * request and posted on RxBus, and a failed like request undoes them and posts again.
 */
package com.melvitia.smartyc.zw.message_board

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.arch.lifecycle.ViewModelProviders

import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.ext.long2friendlyTime
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.message_board.data.Comment
import com.melvitia.smartyc.zw.message_board.data.DianzanRequest
import com.melvitia.smartyc.zw.message_board.data.TucaoMessage
import com.melvitia.smartyc.zw.message_board.data.TucaoPinglunRequest
import com.melvitia.smartyc.zw.message_board.itemview.MessageBoardDetailAdapter
import com.melvitia.smartyc.zw.message_board.model.DianzanViewModel
import com.melvitia.smartyc.zw.message_board.model.TucaoPinglunViewModel
import com.melvitia.smartyc.zw.message_board.repository.DianzanRepository
import com.melvitia.smartyc.zw.message_board.repository.TucaoPinglunRepository
import kotlinx.android.synthetic.main.activity_message_board_detail.*

class MessageBoardDetailActivity : BaseActivity() {

    var adapter: MessageBoardDetailAdapter? = null
    var name: String? = null
    var pinglunName: String? = null
    // Created on first use; the factory pairs the view model with a DianzanRepository, and
    // ViewModelProviders keeps one instance for this activity.
    val dianzanViewModel by lazy {
        ViewModelProviders.of(
            this,
            RepositoryModelFactory(
                DianzanRepository::class.java,
                DianzanRepository()
            )
        ).get(
            DianzanViewModel::class.java
        )
    }

    // One object reused for every like request; dianzan overwrites all four fields before each
    // send.
    var request: DianzanRequest = DianzanRequest()

    // Intent extra keys read in onCreate; the caller puts the post, the type int and the note id
    // under these keys.
    companion object {
        val tucaoMessageTag = "tucaoMessageTag"
        val typeTag = "typeTag"
        val noteidTag = "noteidTag"
    }

    var tucaoMessage: TucaoMessage? = null
    var type: Int = 0
    var noteId: Long? = null
    var list: MutableList<Comment> = mutableListOf()

    var requestPinglun: TucaoPinglunRequest = TucaoPinglunRequest()
    val tucaoPinglunViewmodel by lazy {
        ViewModelProviders.of(
            this,
            RepositoryModelFactory(
                TucaoPinglunRepository::class.java,
                TucaoPinglunRepository()
            )
        ).get(TucaoPinglunViewModel::class.java)
    }

    // Stored in SharedPreferences through PropertyBySharedPref, giving "0" when nothing is stored;
    // used as the user id in both requests and as the suffix of the anonymous name.
    var gzid: String by PropertyBySharedPref(default = "0")
    var realName: String by PropertyBySharedPref(default = "")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_board_detail)
        iv_back.setOnClickListener {
            finish()
        }

        tucaoMessage = intent.getParcelableExtra(tucaoMessageTag)
        type = intent.getIntExtra(typeTag, 0)
        // getLongExtra returns 0 when the extra is absent, so noteId is never null after this and
        // later converts to "0" in that case.
        noteId = intent.getLongExtra(noteidTag, 0)

        // Type 1 selects anonymous mode: the screen shows only the fixed prefix, while comments
        // are sent under that prefix followed by gzid. Otherwise the post's name is shown and
        // comments use realName.
        if (type == 1) {
            name = "匿名" + gzid
            pinglunName = name
            tv_name.text = "匿名"
        } else {
            name = tucaoMessage?.name
            pinglunName = realName
            tv_name.text = this.name
        }

        // The post views, comment list and most listeners are set up only when the post extra is
        // present; without it only the name, back button and keyboard hiding are wired.
        tucaoMessage?.let {
            it.header?.let {
                // header is a path appended to Setting.baseUrl plus "assets"; if loading fails the
                // default avatar drawable is shown, cropped to a circle.
                GlideApp.with(this).load(Setting.baseUrl + "assets" + it)
                    .error(R.drawable.wode_tx_moren).circleCrop().into(iv_touxiang)
            }
            tv_tucao_content.text = it.content
            // datetime must be non-null here, or the !! throws.
            tv_tucao_time.text = long2friendlyTime(it.datetime!!)
            tv_tucao_xinxi.text = it.commentList?.size.toString()

            if (it.thumbsNum == null) {
                tv_tucao_dianzan_num.text = ""

            } else {
                tv_tucao_dianzan_num.text = it.thumbsNum.toString()

            }
            it.thumbsUp?.let {
                if (it) {
                    iv_tucao_dianzan.setImageResource(R.drawable.tucao_icon_zan2)
                } else {
                    iv_tucao_dianzan.setImageResource(R.drawable.tucao_icon_zan1)
                }
            }

            // Toggles the like locally before the request: liked becomes unliked with the count
            // minus one, otherwise liked with the count plus one, starting at 1 when it was null.
            // Example: thumbsUp false and thumbsNum 4 become true and 5, then dianzan sends and
            // posts that state.
            iv_tucao_dianzan.setOnClickListener {
                if (tucaoMessage?.thumbsUp != null && tucaoMessage!!.thumbsUp!!) {
                    tucaoMessage!!.thumbsUp = false
                    tucaoMessage!!.thumbsNum = tucaoMessage!!.thumbsNum!! - 1
                } else {
                    tucaoMessage!!.thumbsUp = true
                    if (tucaoMessage!!.thumbsNum == null) {
                        tucaoMessage!!.thumbsNum = 1
                    } else {
                        tucaoMessage!!.thumbsNum = tucaoMessage!!.thumbsNum!! + 1
                    }
                }
                tv_tucao_dianzan_num.text = tucaoMessage!!.thumbsNum!!.toString()
                dianzan()
            }

            iv_tucao_xinxi.setOnClickListener {
                showInputPinglu()
            }

            // An empty input is sent as a single space; the keyboard is hidden right after
            // sending, before any result arrives.
            tv_fasong_pinglun.setOnClickListener {
                val content = et_input_pinglun.text.toString()
                if (TextUtils.isEmpty(content)) {
                    sendPinglun(" ")
                } else {
                    sendPinglun(content)
                }
                hideInput()
            }

            // Returning true consumes the touch, so the field gains focus and the keyboard only
            // through showInputPinglu.
            et_input_pinglun.setOnTouchListener { v, event ->

                showInputPinglu()

                return@setOnTouchListener true
            }

            // The cast does not copy: list, the adapter's data and tucaoMessage.commentList are
            // one object, so comments inserted by the observer appear in all three.
            list = it.commentList as MutableList<Comment>

            val manager = LinearLayoutManager(this)
            manager.orientation = LinearLayoutManager.VERTICAL
            recycleview.layoutManager = manager

            adapter = MessageBoardDetailAdapter(list, this, noteId)
            recycleview.adapter = adapter
        }

        all.setOnClickListener {
            hideInput()
        }


        // Registered after the views exist, since both observers update them.
        registerPinglunObserver()
        registerDianzanObserver()

    }


    fun registerDianzanObserver() {
        // onChanged is empty because the click handler already updated the screen; only onError
        // acts.
        dianzanViewModel.data.observe(this, object : StatusObserver<Any>() {

            override fun onComplete() {
                super.onComplete()

            }

            override fun onError(error: Throwable) {
                super.onError(error)
                // Roll back the like state that was applied before the request
                if (tucaoMessage!!.thumbsUp!!) {
                    tucaoMessage!!.thumbsNum = tucaoMessage!!.thumbsNum!! - 1
                } else {
                    tucaoMessage!!.thumbsNum = tucaoMessage!!.thumbsNum!! + 1
                }
                tv_tucao_dianzan_num.text = tucaoMessage!!.thumbsNum!!.toString()
                tucaoMessage!!.thumbsUp = !tucaoMessage!!.thumbsUp!!
                if (tucaoMessage!!.thumbsUp!!) {
                    iv_tucao_dianzan.setImageResource(R.drawable.tucao_icon_zan2)
                } else {
                    iv_tucao_dianzan.setImageResource(R.drawable.tucao_icon_zan1)
                }

                // Same codes as dianzan, 5 for type 1 and 6 otherwise, so listeners receive the
                // restored post the same way.
                if (type == 1) {
                    Log.d("message_message", "匿名发送")
                    RxBus.post(Message(5, tucaoMessage!!))
                } else {
                    Log.d("message_message", "实名发送")
                    RxBus.post(Message(6, tucaoMessage!!))
                }
            }

            override fun onChanged(t: Any?) {}

        })
    }

    // Copies the user, note and current like state into the shared request and sends it, then sets
    // the icon from thumbsUp and posts the whole post on RxBus. The click handler sets thumbsUp
    // before calling, which keeps the !! from failing.
    fun dianzan() {
        request.userId = gzid
        request.noteId = noteId.toString()
        // Every like sent from this page uses thumbsType 0.
        request.thumbsType = 0
        request.thumbsUp = tucaoMessage!!.thumbsUp
        dianzanViewModel.dianzan(request)

        if (tucaoMessage!!.thumbsUp!!) {
            iv_tucao_dianzan.setImageResource(R.drawable.tucao_icon_zan2)
        } else {
            iv_tucao_dianzan.setImageResource(R.drawable.tucao_icon_zan1)
        }
        if (type == 1) {
            Log.d("message_message", "匿名发送")
            RxBus.post(Message(5, tucaoMessage!!))
        } else {
            Log.d("message_message", "实名发送")
            RxBus.post(Message(6, tucaoMessage!!))
        }
    }

    // Fills the shared comment request with type, gzid, the name chosen in onCreate and the note
    // id, then sends it; the returned Comment arrives in registerPinglunObserver.
    fun sendPinglun(content: String) {
        requestPinglun.type = type
        requestPinglun.userId = gzid
        requestPinglun.name = pinglunName
        requestPinglun.content = content
        requestPinglun.noteId = noteId.toString()

        tucaoPinglunViewmodel.tucaoPinglun(requestPinglun)

    }

    fun registerPinglunObserver() {
        tucaoPinglunViewmodel.data.observe(this, object : StatusObserver<Comment>() {
            // A non-null Comment clears the input, makes it non-focusable again and is inserted
            // first; update receives the same list object the adapter already holds.
            override fun onChanged(t: Comment?) {
                t?.let {
                    et_input_pinglun.isFocusable = false
                    et_input_pinglun.setText("")
                    list.add(0, it)
                    adapter?.update(list)
                }
            }

            override fun onError(error: Throwable) {
                super.onError(error)

            }
        })
    }

    // Focus is re-enabled before requestFocus because the field is made non-focusable after each
    // posted comment; showSoftInput then opens the keyboard for it.
    fun showInputPinglu() {
        et_input_pinglun.isFocusable = true
        et_input_pinglun.isFocusableInTouchMode = true
        et_input_pinglun.requestFocus()
        val inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(et_input_pinglun, 0);
    }

    fun hideInput() {
        val inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard only when some view has focus and a window token; otherwise nothing
        // happens.
        if (currentFocus != null && currentFocus.windowToken != null) {
            inputManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            return;
        }
    }

}
