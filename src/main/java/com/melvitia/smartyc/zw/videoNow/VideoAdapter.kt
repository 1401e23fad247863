/*
 * Shows each VideoData item as a row inflated from video_now_item, with title, description and a
 * thumbnail. Tapping a row opens VideoNow2Activity, passing that item's name and picture as
 * extras. update swaps in a new list and redraws every row.
 */
package com.melvitia.smartyc.zw.videoNow

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.os.bundleOf
import com.melvitia.smartyc.zw.R

class VideoAdapter(var context: Context, var list : List<VideoData>) : RecyclerView.Adapter<ViewHodler>() {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHodler, position: Int) {
        val itemView = holder.itemView
        // The title and description are written only when they are non-null and non-empty.
        list[position].title?.let {
            if (!TextUtils.isEmpty(it)) {
                itemView.findViewById<TextView>(R.id.tv).text = it
            }
        }
        list[position].description?.let {
            if (!TextUtils.isEmpty(it)) {
                itemView.findViewById<TextView>(R.id.tv_description).text = it
            }
        }

        // Glide loads the picture scaled to 200x200 and shows shiping_img_1 if loading fails.
        GlideApp.with(itemView).load(list[position].picture).override(200, 200).error(R.drawable.shiping_img_1).into(itemView.findViewById<ImageView>(R.id.iv))
        holder.itemView.setOnClickListener {
            // The row's name travels as URL_TAG and its picture string as IMG_TAG.
            val bundle = bundleOf(
                    "URL_TAG" to list[position].name,
                    "IMG_TAG" to list[position].picture
            )
            val intent = Intent(context, VideoNow2Activity::class.java)
            bundle?.let { intent.putExtras(it) }
            context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHodler {
        val view = LayoutInflater.from(context).inflate(R.layout.video_now_item, parent, false)
        return ViewHodler(view)
    }

    /**
     * notifyDataSetChanged rebinds all rows, because no per-item diff is computed.
     */
    fun update(list: List<VideoData>){
        this.list = list
        notifyDataSetChanged()
    }

}
