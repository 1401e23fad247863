/*
 * Shows a grid of picked photos plus an "add photo" tile. The list mixes TImage entries with an
 * Int drawable id, which the code treats as the last item. Binding picks the tile kind by type: a
 * TImage loads its compressed file and shows a clear button, while the Int tile opens an
 * album-or-camera dialog. Clearing a photo removes the same index from the activity's fileList, so
 * both lists must keep photos in the same order. PhotoHelper is created on the first add tap and
 * reconfigured before each dialog is shown.
 */
package com.melvitia.smartyc.zw.message_board.itemview

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.justcode.hxl.photoutil_libary.app.TakePhoto
import com.justcode.hxl.photoutil_libary.model.TImage
import com.lijieandroid.corelib.os.invisible
import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.message_board.FabuTucaoActivity
import com.melvitia.smartyc.zw.message_board.PhotoHelper

import java.io.File

class FabuTucaoAdapter(var activity: FabuTucaoActivity, var list: MutableList<Any>, var takePhoto: TakePhoto) : RecyclerView.Adapter<FabuTucaoAdapter.ViewHolder>() {
    var photoHelper: PhotoHelper? = null

    /**
     * Built once, on first access. Index 0 picks the album and index 1 the camera; both go through
     * photoHelper, which showSelectPhoto sets before calling show.
     */
    val selectDialog: AlertDialog.Builder by lazy {
        AlertDialog.Builder(activity)
                .setItems(arrayOf("相册选择", "相机选择"), object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, position: Int) {
                        when (position) {
                            0 -> {
                                photoHelper?.takePhotoByAlbum()
                            }

                            1 -> {
                                photoHelper?.takePhotoByTake_a_Photo()
                            }
                        }
                    }

                })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FabuTucaoAdapter.ViewHolder {
        val layoutInflater = LayoutInflater.from(activity)
        val itemView = layoutInflater.inflate(R.layout.item_fabutucao_photo, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: FabuTucaoAdapter.ViewHolder, position: Int) {
        val itemView = holder.itemView
        // Clears any listener left on a recycled holder, so a photo tile never keeps the add
        // tile's click handler.
        itemView.findViewById<ImageView>(R.id.iv_item_image).setOnClickListener(null)
        if (list[position] is TImage) {
            val image = list[position] as TImage
            Glide.with(itemView).load(File(image.compressPath)).into(itemView.findViewById<ImageView>(R.id.iv_item_image))
            itemView.findViewById<ImageView>(R.id.iv_clear).visible()
            itemView.findViewById<ImageView>(R.id.iv_clear).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The position is captured at bind time. This works only because
                    // notifyDataSetChanged below rebinds every item with fresh indices.
                    list.removeAt(position)
                    // Removes the same index from fileList, which relies on fileList matching this
                    // list's photos in order.
                    activity.fileList.removeAt(position)
                    // Restore the "add photo" placeholder if the list no longer ends with it
                    if (list[list.size - 1] is TImage) {
                        list.add(R.drawable.tucao_fabu_tianjiatupian)
                    }
                    notifyDataSetChanged()
                }
            })
        } else {
            itemView.findViewById<ImageView>(R.id.iv_clear).invisible()
            // Any item that is not a TImage is cast to Int and used as a drawable resource id.
            itemView.findViewById<ImageView>(R.id.iv_item_image).setImageResource(list[position] as Int)
            itemView.findViewById<ImageView>(R.id.iv_item_image).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    showSelectPhoto()
                }
            })
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun showSelectPhoto() {
        if (photoHelper == null) photoHelper = PhotoHelper()
        // Remaining slots out of 9, not counting the placeholder item
        photoHelper?.limitNumber = 9 - (list.size - 1)
        /**
         * Configuration happens before the dialog is shown, because the dialog's choices call
         * photoHelper directly.
         */
        photoHelper?.completeConfiguration(takePhoto)
        selectDialog.show()
    }

    fun update(list: MutableList<Any>) {
        // Keeps the caller's list object itself, so later clear clicks change that same list.
        this.list = list
        notifyDataSetChanged()
    }
}
