/*
 * Holds one dialog and one image view made by creatBlackDialog and reuses them: each showDialog
 * loads a new URL into the same view with Glide and shows the same dialog.
 */
package com.melvitia.smartyc.zw.message_board

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import com.lijieandroid.corelib.glide.GlideApp

/**
 * A full-screen black dialog showing one image; a tap anywhere closes it.
 * Build it once with [creatBlackDialog], then call [showDialog] for each image.
 */
class BlackDialog {

    private var dialog: Dialog? = null
    private var imageView: ImageView? = null

    fun creatBlackDialog(context: Context): BlackDialog {
        val image = ImageView(context)
        // Black shows around the image wherever FIT_CENTER leaves space.
        image.setBackgroundColor(Color.BLACK)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        val blackDialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        blackDialog.setContentView(
            image,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        blackDialog.setCanceledOnTouchOutside(true)
        // The image fills the screen, so this click is what closes the dialog.
        image.setOnClickListener { blackDialog.dismiss() }
        dialog = blackDialog
        imageView = image
        return this
    }

    fun showDialog(url: String) {
        // Before creatBlackDialog has run, nothing is loaded or shown.
        val image = imageView ?: return
        GlideApp.with(image).load(url).into(image)
        dialog?.show()
    }
}
