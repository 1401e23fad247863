/*
 * Binds the comments of one message-board note into a RecyclerView and lets the user like or
 * unlike each comment. Each row shows an avatar, a name, a like icon and count, the text and a
 * friendly time, all read from `list`. A click changes `thumbsUp` and `thumbsNum` in the list at
 * once and redraws, then `dianzan` fills the one shared request and sends it through the
 * activity-scoped view model. The observer registered in `init` puts the row at `currentPosition`
 * back when the request fails. Success changes nothing, and `update` swaps in a new list and
 * redraws everything.
 */
package com.melvitia.smartyc.zw.message_board.itemview

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.melvitia.smartyc.corelib.ext.long2friendlyTime
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.message_board.MessageBoardDetailActivity
import com.melvitia.smartyc.zw.message_board.data.Comment
import com.melvitia.smartyc.zw.message_board.data.DianzanRequest
import com.melvitia.smartyc.zw.message_board.model.DianzanViewModel
import com.melvitia.smartyc.zw.message_board.repository.DianzanRepository
import kotlinx.android.synthetic.main.item_message_board_detail.view.*

class MessageBoardDetailAdapter(var list: List<Comment>,
                                var context: MessageBoardDetailActivity, var noteId: Long?)
    : RecyclerView.Adapter<MessageBoardDetailAdapter.ViewHolder>() {
    //点赞所需要调用请求数据的类
    val dianzanViewModel by lazy {
        // Scoped to the activity under its own key, so comment likes do not reach the note's like
        // observer. The cast requires context to be a FragmentActivity.
        ViewModelProviders.of(
            this.context as FragmentActivity
            , RepositoryModelFactory(
                DianzanRepository::class.java
                , DianzanRepository()
            )
        ).get(
            "comment", DianzanViewModel::class.java
        )
    }

    //获取用户id的简单存储类，用于获取用户id
    var gzid by PropertyBySharedPref(default = "0")
    //点赞所需发送数据的参数类
    var request: DianzanRequest = DianzanRequest()
    // Set to the clicked position. The error handler reads it to pick the row to revert.
    var currentPosition: Int = 0

    // Registering here reads `dianzanViewModel`, so the lazy view model is built while the adapter
    // is constructed, and the context must already be usable as an activity at that point. The
    // observer is added once per adapter instance.
    init {
        registerDianzanObserver()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_message_board_detail, parent, false)
        )
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            // The avatar comes from the comment's header URL and is cropped to a circle.
            GlideApp.with(holder.itemView)
                .load(list[position].header)
                .circleCrop()
                .into(iv_item_message_detial_head)
            // Any name that contains this marker text is shown as only the marker, so the rest of
            // the name is hidden. A null name throws.
            if (list[position].name!!.contains("匿名")) {
                tv_item_message_detial_name.text = "匿名"
            } else {
                tv_item_message_detial_name.text = list[position].name
            }

            //点赞
            // thumbsUp must be non-null when the row is bound. The click handler below treats null
            // as not liked.
            if (list[position].thumbsUp!!) {
                this.iv_item_message_detial_dianzan.setImageResource(R.drawable.tucao_icon_zan2)
            } else {
                this.iv_item_message_detial_dianzan.setImageResource(R.drawable.tucao_icon_zan1)
            }
            // The listener keeps the `position` it was bound with. That position stays correct
            // because every change calls `notifyDataSetChanged`, which rebinds all rows.
            this.iv_item_message_detial_dianzan.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    currentPosition = position
                    // A null or false state becomes liked. For example, false with a count of 4
                    // becomes true with 5, and a null count becomes 1. Unliking with a null count
                    // throws.
                    if (list[position].thumbsUp == null || list[position].thumbsUp == false) {
                        list[position].thumbsUp = true
                        if (list[position].thumbsNum == null) {
                            list[position].thumbsNum = 1
                        } else {
                            list[position].thumbsNum = list[position].thumbsNum!!.plus(1)
                        }
                    } else {
                        list[position].thumbsUp = false
                        list[position].thumbsNum = list[position].thumbsNum!!.minus(1)
                    }
                    // The row is redrawn before the request goes out, so the icon and count change
                    // without waiting for the server.
                    notifyDataSetChanged()
                    // The state sent is the new one, after the flip above.
                    dianzan(list[position].id, list[position].thumbsUp)
                }
            })

            // A null count is shown as 0.
            if (list[position].thumbsNum != null) {
                this.tv_item_message_detial_dianzan_num.text = "" + list[position].thumbsNum
            } else {
                this.tv_item_message_detial_dianzan_num.text = "" + 0
            }
            this.tv_item_message_detial_content.run {
                this.text = list[position].content
            }

            // A null datetime throws.
            tv_item_message_detial_time.text = list[position].datetime!!.long2friendlyTime()


        }


    }

    /**
     * 点赞的观察者
     */
    private fun registerDianzanObserver() {
        dianzanViewModel.run {
            data.observe(
                context, object : StatusObserver<Any>() {
                    // The error handler inverts whatever the row holds now, which undoes the
                    // click. For example, a like that moved 4 to 5 and true goes back to 4 and
                    // false. It uses `currentPosition`, so it acts on the row clicked most
                    // recently.
                    override fun onError(error: Throwable) {
                        super.onError(error)
                        if (list[currentPosition].thumbsUp!!) {
                            list[currentPosition].thumbsUp = false
                            list[currentPosition].thumbsNum = list[currentPosition].thumbsNum!!.minus(1)
                        } else {
                            list[currentPosition].thumbsUp = true
                            list[currentPosition].thumbsNum = list[currentPosition].thumbsNum!!.plus(1)
                        }
                        notifyDataSetChanged()
                    }

                    // On success the state the click already set is kept as it is.
                    override fun onChanged(t: Any?) {

                    }
                }
            )
        }
    }

    /**
     * 点赞
     */
    fun dianzan(id: Long?, isDianzan: Boolean?) {
        // Every field of the single reused request is overwritten on each call. A null `noteId` or
        // id is sent as the text "null", and `thumbsType` is always 1 here.
        this.request.userId = gzid
        this.request.noteId = "${this.noteId}"
        this.request.commentId = "$id"
        this.request.thumbsType = 1
        this.request.thumbsUp = isDianzan
        dianzanViewModel.dianzan(request)
    }

    // Only the list reference changes. `currentPosition` keeps its old value.
    fun update(list: List<Comment>) {
        this.list = list
        notifyDataSetChanged()
    }
}
