/*
 * Binds one message-board note (TucaoMessage) into the item_tucao row of a MultiType list. A row
 * shows the review status, avatar, author label, expandable text, time, like state, up to three
 * comment previews and an image grid. On each bind the host activity is taken from context, and it
 * must be set before the lazy view models are first read, because they are built against whichever
 * board activity is present. Tapping like changes the item at once, sends a request through
 * DianzanViewModel, and remembers the item in dianzanItem so a failed reply can undo the change.
 * Tapping the comment icon or the preview block opens MessageBoardDetailActivity with the note,
 * its id and the binder's type.
 */
package com.melvitia.smartyc.zw.message_board.itemview

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.invisible
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.ext.long2friendlyTime
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.expandlayout.ExpandLayout
import com.melvitia.smartyc.zw.message_board.MessageBoard2Activity
import com.melvitia.smartyc.zw.message_board.MessageBoardActivity
import com.melvitia.smartyc.zw.message_board.MessageBoardDetailActivity
import com.melvitia.smartyc.zw.message_board.data.DianzanRequest
import com.melvitia.smartyc.zw.message_board.data.TucaoMessage
import com.melvitia.smartyc.zw.message_board.model.DianzanViewModel
import com.melvitia.smartyc.zw.message_board.model.TucaoPinglunViewModel
import com.melvitia.smartyc.zw.message_board.repository.DianzanRepository
import com.melvitia.smartyc.zw.message_board.repository.TucaoPinglunRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.item_tucao.view.*

import me.drakeet.multitype.ItemViewBinder

/**
 * One binder instance serves every row, so its fields hold the last bound or last tapped note, not
 * per-row state; type == 1 hides author names in the list.
 */
class TucaoItemView(
        var context: Activity
        , var type: Int
) : ItemViewBinder<TucaoMessage, ViewHolder>() {
    /**
     * Overwritten with the id of each note as it is bound, so it holds the most recently bound
     * note's id.
     */
    var currentNoteId: String? = null
    var name: String? = null
    /**
     * Filled in by onBindViewHolder from context; which of the two is set depends on the context's
     * class.
     */
    var messageBoardActivity: MessageBoardActivity ? = null
    var messageBoard2Activity: MessageBoard2Activity? = null
    /**
     * Position of the note last opened in the detail screen, set by either click path.
     */
    var currentPosition = 0
    // The note whose like request is in flight; only it is rolled back on error.
    var dianzanItem: TucaoMessage? = null
    /**
     * Guards registerDianzanObserver so the LiveData observer is added once per binder, not once
     * per bind.
     */
    private var observing = false
    /**
     * One request object is reused for every like, and dianzan overwrites all four fields before
     * each send.
     */
    var request = DianzanRequest()
    /**
     * Persisted through PropertyBySharedPref with "0" as the default; used as the user id in like
     * requests and appended to the anonymous label.
     */
    var gzid: String
            by PropertyBySharedPref<String>(default = "0")

    /**
     * Built on first access against whichever board activity is set, and lazy caches the result,
     * including null. It is first read in registerDianzanObserver, after onBindViewHolder has
     * assigned the activity. ViewModelProviders returns the activity's existing instance when
     * there is one.
     */
    val dianzanViewModel by lazy {
        if (messageBoard2Activity == null && messageBoardActivity != null) {
            ViewModelProviders.of(messageBoardActivity!!,
                    RepositoryModelFactory(DianzanRepository::class.java, DianzanRepository()))
                    .get(DianzanViewModel::class.java)
        } else if (messageBoard2Activity != null) {
            ViewModelProviders.of(messageBoard2Activity!!,
                    RepositoryModelFactory(DianzanRepository::class.java, DianzanRepository()))
                    .get(DianzanViewModel::class.java)
        } else {
            null
        }

    }
    /**
     * Same activity selection and null caching as dianzanViewModel, for the comment view model.
     */
    val tucaoPinglunViewmodel by lazy {
        if (messageBoard2Activity == null && messageBoardActivity != null) {
            ViewModelProviders.of(messageBoardActivity!!,
                    RepositoryModelFactory(TucaoPinglunRepository::class.java, TucaoPinglunRepository()))
                    .get(TucaoPinglunViewModel::class.java)
        } else if (messageBoard2Activity != null) {
            ViewModelProviders.of(messageBoard2Activity!!,
                    RepositoryModelFactory(TucaoPinglunRepository::class.java, TucaoPinglunRepository()))
                    .get(TucaoPinglunViewModel::class.java)
        } else {
            null
        }

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.item_tucao, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, item: TucaoMessage) {

        // Runs on every bind; context does not change, so after the first bind this reassigns the
        // same activity.
        if (context is MessageBoardActivity) {
            messageBoardActivity = context as MessageBoardActivity
        } else if (context is MessageBoard2Activity) {
            messageBoard2Activity = context as MessageBoard2Activity
        }


        holder.itemView.apply {
            // A null status, or any value other than 0 and 2, hides the label; 0 shows "待审核" and 2
            // shows "未通过".
            if (item.status == null) {
                tv_status.gone()
            } else if (item.status == 0) {
                tv_status.visible()
                tv_status.setText("待审核")
            } else if (item.status == 2) {
                tv_status.visible()
                tv_status.setText("未通过")
            } else {
                tv_status.gone()
            }

            // Must come after the activity fields are set above, since the observer is tied to
            // that activity's lifecycle.
            if (!observing) registerDianzanObserver().also { observing = true }

            currentNoteId = item.id?.toString()
            if (item.header != null){
                // The avatar path is appended to baseUrl plus "assets", e.g. header "/u/1.png"
                // gives baseUrl + "assets/u/1.png"; a failed load shows wode_tx_moren, cropped to
                // a circle.
                val res = Setting.baseUrl + "assets" + item.header
               Log.d("TucaoItemView", res)
                GlideApp.with(this)
                        .load(res)
                        .error(R.drawable.wode_tx_moren)
                        .circleCrop()
                        .into(iv_tucao_head_pic)
            }



            // An empty or null name shows "匿名" in grey and stores "匿名" plus gzid in name. With a
            // real name, type 1 still shows "匿名" while name keeps the real value; other types show
            // the name in #5C70AB.
            if (TextUtils.isEmpty(item.name)) {
                tv_tucao_name.setText("匿名")
                tv_tucao_name.setTextColor(Color.parseColor("#999999"))
                name = "匿名" + gzid
            } else {
                name = item.name
                if (type == 1) {
                    tv_tucao_name.setText("匿名")
                    tv_tucao_name.setTextColor(Color.parseColor("#999999"))

                } else {
                    tv_tucao_name.setText(name)
                    tv_tucao_name.setTextColor(Color.parseColor("#5C70AB"))
                }
            }



            item.content?.let {
                // The expanded flag lives on the item, so it survives row recycling, and null is
                // read as collapsed. The listener toggles it, then notifyItemChanged rebinds this
                // row with the new state.
                expand_layout.setText(it, item.isOpen ?: false, object : ExpandLayout.OnExpandListener {
                    override fun expandChange() {
                        item.isOpen = if (item.isOpen != null) !item.isOpen!! else false
                        adapter.notifyItemChanged(holder.adapterPosition)
                    }

                })
            }

            item.datetime?.let {
                tv_tucao_time.setText(
                        long2friendlyTime(it)
                )
            }

            // A null or empty comment list hides the whole preview block.
            if (item.commentList != null && item.commentList!!.size != 0) {
                showPinglun(holder.itemView, item)
            } else {
                hidePinglun(holder.itemView)
            }
            // A null count shows "0".
            item.thumbsNum?.let {
                tv_tucao_dianzan_num.setText(it.toString())
            } ?: run {
                tv_tucao_dianzan_num.setText("0")
            }

            // A null thumbsUp leaves the icon unchanged; true shows tucao_icon_zan2 and false
            // shows tucao_icon_zan1.
            item.thumbsUp?.let {
                if (it) {
                    iv_tucao_dianzan.setImageResource(R.drawable.tucao_icon_zan2)
                } else {
                    iv_tucao_dianzan.setImageResource(R.drawable.tucao_icon_zan1)
                }
            }



            // A new listener is set on each bind, so it captures the item now bound to this row.
            iv_tucao_dianzan.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {


                    // Toggles before the request. Null or false becomes liked and the count rises,
                    // with a null count treated as 0 so it becomes 1; true becomes unliked and the
                    // count drops, e.g. 3 to 2.
                    if (item.thumbsUp == null || item.thumbsUp == false) {
                        item.thumbsUp = true
                        if (item.thumbsNum == null) {
                            item.thumbsNum = 1
                        } else {
                            item.thumbsNum = item.thumbsNum!! + 1
                        }
                    } else {
                        item.thumbsUp = false
                        item.thumbsNum = item.thumbsNum!! - 1
                    }

                    // dianzan sends the new state; notifyDataSetChanged rebinds every row, which
                    // redraws this row's icon and count.
                    dianzan(item)
                    adapter.notifyDataSetChanged()
                }

            })


            iv_tucao_xinxi.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // getPosition reads the holder's adapter position at click time, not at bind
                    // time.
                    currentPosition = getPosition(holder)
                    val context = holder.itemView.context
                    // The detail screen receives the whole note, the binder's type and the note
                    // id.
                    val bundle = bundleOf(
                            MessageBoardDetailActivity.tucaoMessageTag to item,
                            MessageBoardDetailActivity.typeTag to type,
                            MessageBoardDetailActivity.noteidTag to item.id)
                    val intent = Intent(context, MessageBoardDetailActivity::class.java)
                    if (bundle != null) {
                        intent.putExtras(bundle)
                    }
                    context.startActivity(intent)
                }

            })

            // Images use a three-column grid; a new adapter and layout manager are set on every
            // bind with a non-empty list.
            if (item.images == null || item.images!!.isEmpty()) {
                recycleview.gone()
            } else {
                recycleview.visible()
                val imageAdapter = MyAdater(item.images!!, (holder.itemView.context))
                val manager = GridLayoutManager(holder.itemView.context, 3)
                recycleview.layoutManager = manager
                recycleview.adapter = imageAdapter
            }

        }
    }

    //监听点赞状态的变化
    private fun registerDianzanObserver() {
        // The observer is attached to whichever activity is set and lives as long as that
        // activity; with neither set, no observer is added, yet the caller still sets observing to
        // true.
        if (messageBoard2Activity == null && messageBoardActivity != null) {
            dianzanViewModel?.data?.observe(messageBoardActivity!!, object : StatusObserver<Any>() {
                // Success only clears the pending note, since the list already shows the new
                // state.
                override fun onChanged(data: Any?) {
                    dianzanItem = null
                }

                override fun onError(error: Throwable) {
                    super.onError(error)
                    // With no pending note there is nothing to undo. The note is cleared before
                    // the rollback, so a second error cannot undo it again.
                    val item = dianzanItem ?: return
                    dianzanItem = null
                    // Reverses the toggle: false becomes true and the count rises (null as 0),
                    // while true or null becomes false and the count falls. E.g. a like that moved
                    // 4 to 5 is restored to unliked and 4.
                    item.thumbsUp = item.thumbsUp == false
                    if (item.thumbsUp == true) {
                        item.thumbsNum = (item.thumbsNum ?: 0) + 1
                    } else {
                        item.thumbsNum = item.thumbsNum!! - 1
                    }
                    adapter.notifyDataSetChanged()
                }
            })
        } else if (messageBoard2Activity != null) {
            // Same handling for the second board activity.
            dianzanViewModel?.data?.observe(messageBoard2Activity!!, object : StatusObserver<Any>() {
                override fun onChanged(data: Any?) {
                    dianzanItem = null
                }

                override fun onError(error: Throwable) {
                    super.onError(error)
                    val item = dianzanItem ?: return
                    dianzanItem = null
                    // Same rollback written out in branches: false returns to liked with the count
                    // plus one, and anything else returns to unliked with the count minus one.
                    if (item.thumbsUp == false) {
                        item.thumbsUp = true
                        if (item.thumbsNum == null) {
                            item.thumbsNum = 1
                        } else {
                            item.thumbsNum = item.thumbsNum!! + 1
                        }
                    } else {
                        item.thumbsUp = false
                        item.thumbsNum = item.thumbsNum!! - 1
                    }
                    adapter.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Stores the item in dianzanItem before sending so the error callback knows which note to
     * undo; thumbsUp is the state after the toggle. With no view model, nothing is sent.
     */
    fun dianzan(item: TucaoMessage) {
        request.userId = gzid
        request.noteId = item.id.toString()
        request.thumbsType = 0
        request.thumbsUp = item.thumbsUp
        dianzanItem = item
        dianzanViewModel?.dianzan(request)
    }

    /**
     * The count text is made invisible so it keeps its space, while the arrow and the preview
     * block are removed from the layout.
     */
    fun hidePinglun(itemView: View) {
        itemView.apply {
            tv_tucao_xinxi.invisible()
            iv_xiaoxisan_jiantou.gone()
            ll_tucao_xinxi_pinglun.gone()
        }
    }

    /**
     * The caller passes only a non-empty commentList, which the !! below relies on.
     */
    fun showPinglun(itemView: View, item: TucaoMessage) {

        itemView.apply {
            tv_tucao_xinxi.visible()
            iv_xiaoxisan_jiantou.visible()
            ll_tucao_xinxi_pinglun.visible()

            val list = item.commentList
            // The count and the "查看全部…条评论" label use the full size, but at most the first three
            // comments are shown; e.g. 5 comments show rows 1–3 and a count of 5.
            tv_tucao_xinxi.setText(list?.size.toString())
            tv_tucao_quanbupinglun.setText("查看全部" + list?.size + "条评论")
            if (list!!.size == 1) {
                rl_pinglun1.visible()
                rl_pinglun2.gone()
                rl_pinglun3.gone()
                // Any name containing "匿名" is shown as just "匿名", dropping the text around it.
                if (list[0].name!!.contains("匿名")) {
                    tv_pinglun_name1.setText("匿名")
                } else {
                    tv_pinglun_name1.setText(list[0].name)
                }

                tv_pinglun_neirong1.setText(list[0].content)
            } else if (list.size == 2) {
                rl_pinglun1.visible()
                rl_pinglun2.visible()
                rl_pinglun3.gone()
                if (list[0].name!!.contains("匿名")) {
                    tv_pinglun_name1.setText("匿名")
                } else {
                    tv_pinglun_name1.setText(list[0].name)
                }
                if (list[1].name!!.contains("匿名")) {
                    tv_pinglun_name2.setText("匿名")
                } else {
                    tv_pinglun_name2.setText(list[1].name)
                }

                tv_pinglun_neirong1.setText(list[0].content)
                tv_pinglun_neirong2.setText(list[1].content)
            } else {
                rl_pinglun1.visible()
                rl_pinglun2.visible()
                rl_pinglun3.visible()
                if (list[0].name!!.contains("匿名")) {
                    tv_pinglun_name1.setText("匿名")
                } else {
                    tv_pinglun_name1.setText(list[0].name)
                }
                if (list[1].name!!.contains("匿名")) {
                    tv_pinglun_name2.setText("匿名")
                } else {
                    tv_pinglun_name2.setText(list[1].name)
                }
                if (list[2].name!!.contains("匿名")) {
                    tv_pinglun_name3.setText("匿名")
                } else {
                    tv_pinglun_name3.setText(list[2].name)
                }


                tv_pinglun_neirong1.setText(list[0].content)
                tv_pinglun_neirong2.setText(list[1].content)
                tv_pinglun_neirong3.setText(list[2].content)
            }

            // Subscribes again on every bind; throttleFirst passes the first click and drops the
            // others within one second, so a double tap opens one detail screen.
            RxView.clicks(ll_tucao_xinxi_pinglun) //触发查看评论
                    .throttleFirst(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Any> {
                        override fun accept(click: Any) {
                            // The position is looked up by the item in adapter.items, giving -1 if
                            // the item is no longer there.
                            currentPosition = adapter.items.indexOf(item)
                            val context = itemView.context
                            val bundle = bundleOf(
                                    MessageBoardDetailActivity.tucaoMessageTag to item,
                                    MessageBoardDetailActivity.typeTag to type,
                                    MessageBoardDetailActivity.noteidTag to item.id)
                            val intent = Intent(context, MessageBoardDetailActivity::class.java)
                            if (bundle != null) {
                                intent.putExtras(bundle)
                            }
                            context.startActivity(intent)
                        }

                    })

        }
    }
}
