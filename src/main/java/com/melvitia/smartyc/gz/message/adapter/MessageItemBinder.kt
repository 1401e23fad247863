/*
 * Binds Message items to list rows with an accordion-style expand state. Only the row whose
 * position equals detailsPosition shows the full content and an unlimited title, and every other
 * row shows the short content with a one-line title. Tapping a row's check text toggles that row
 * open or closed. Opening an unread ("N") row also marks it read on the item and posts a read
 * event carrying its id on RxBus. Each toggle redraws the whole list, so a row that was open
 * before collapses.
 */
package com.melvitia.smartyc.gz.message.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.MESSAGE_READ_MESSAGE
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.message.bean.Message
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

/**
 * 消息列表适配器
 */
class MessageItemBinder : ItemViewBinder<Message, MessageItemBinder.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * -1 means no row is expanded; any other value is the adapter position of the single expanded
     * row.
     */
    var detailsPosition = -1

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.layout_message_item, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Message) {
        with(holder.itemView) {

            // A readState other than "N" or "Y", including null, leaves the icon as it is.
            when (item.readState) {
                "N" -> (findViewById<ImageView>(R.id.message_icon_image_view)).setImageResource(R.drawable.xiaoxi_xinfeng)
                "Y" -> (findViewById<ImageView>(R.id.message_icon_image_view)).setImageResource(R.drawable.xiaoxi_xinfeng2)
            }

            findViewById<TextView>(R.id.message_title_text_view).text = item.title

            findViewById<TextView>(R.id.message_content_text_view).text = item.content
            findViewById<TextView>(R.id.message_content_full_text_view).text = item.content

            // Both branches set visibility, maxLines and the arrow drawable, so a recycled view
            // never keeps expanded styling from another item.
            if (detailsPosition == getPosition(holder)) {
                findViewById<TextView>(R.id.message_content_text_view).gone()
                findViewById<TextView>(R.id.message_content_full_text_view).visible()
                findViewById<TextView>(R.id.message_title_text_view).maxLines = Int.MAX_VALUE
                (findViewById<TextView>(R.id.message_check_text_view)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xiaoxi_img4, 0)
            } else {
                findViewById<TextView>(R.id.message_content_text_view).visible()
                findViewById<TextView>(R.id.message_content_full_text_view).gone()
                findViewById<TextView>(R.id.message_title_text_view).maxLines = 1
                (findViewById<TextView>(R.id.message_check_text_view)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xiaoxi_img2, 0)
            }

            val disposable = RxView.clicks(findViewById<TextView>(R.id.message_check_text_view))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The position is read again at click time instead of at bind time, so the
                    // comparison uses the row's current place in the list.
                    if (detailsPosition == getPosition(holder)) {
                        detailsPosition = -1
                        // A full refresh rebinds every row, which collapses this one because
                        // detailsPosition is now -1.
                        adapter.notifyDataSetChanged()
                    } else {
                        // Only one position is stored, so opening this row implicitly closes any
                        // row that was open before.
                        detailsPosition = getPosition(holder)

                        if ("N" == item.readState) {
                            item.readState = "Y"
                            // If messageId is null, no event is posted, but the item still stays
                            // marked "Y".
                            item.messageId?.toInt()?.let { RxBus.post(com.lijieandroid.corelib.rx.Message(MESSAGE_READ_MESSAGE, it)) }
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
        }
    }
}
