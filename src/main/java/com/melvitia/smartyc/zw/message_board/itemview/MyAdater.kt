/*
 * Shows a list of image URLs with Glide, and tapping an image opens one shared dialog with that
 * URL. The dialog is built from `BlackDialog` on the first tap and reused after that.
 */
package com.melvitia.smartyc.zw.message_board.itemview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lijieandroid.corelib.glide.GlideApp
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.message_board.BlackDialog
import kotlinx.android.synthetic.main.adapter_tucao_imgs.view.*

class MyAdater(var list: List<String>, var context: Context)
    : RecyclerView.Adapter<MyAdater.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // The adapter creates at most one dialog, and only when it is first needed.
    val dialog by lazy {
        BlackDialog().creatBlackDialog(this.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.adapter_tucao_imgs, parent, false)
        )
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            val url = list[position]
            GlideApp.with(this.context)
                .load(url)
                .into(this.iv_tucao_img)

            // Each click handler holds the URL of its own row, so a tap shows the image that was
            // bound to it.
            this.iv_tucao_img.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.showDialog(url)
                }

            })
        }
    }

}
