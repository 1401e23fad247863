/*
 * Both entry points put the same compression settings on the given TakePhoto before starting it,
 * so album and camera results come back with the same limits.
 */
package com.melvitia.smartyc.zw.vedioservice.helper

import android.net.Uri
import android.os.Environment
import com.justcode.hxl.photoutil_libary.app.TakePhoto
import com.justcode.hxl.photoutil_libary.compress.CompressConfig
import java.io.File

/**
 * One photo for the chat, from the album or the camera, compressed to about 100 KB / 800 px; the
 * result reaches the activity's takeSuccess.
 */
object PhotoHelper {

    fun photo_album(takePhoto: TakePhoto) {
        // Compression is set again before every pick, so a TakePhoto that was configured
        // differently elsewhere gets these settings back.
        configure(takePhoto)
        takePhoto.onPickFromGallery()
    }

    fun take_a_picture(takePhoto: TakePhoto) {
        configure(takePhoto)
        takePhoto.onPickFromCapture(imageUri())
    }

    private fun configure(takePhoto: TakePhoto) {
        takePhoto.onEnableCompress(CompressConfig.Builder().setMaxSize(100 * 1024).setMaxPixel(800).create(), false)
    }

    /** A new file for the camera's photo. */
    private fun imageUri(): Uri {
        // A millisecond timestamp names each capture file, so successive captures get separate
        // files; the sampleorg folder under external storage is created on first use.
        val file = File(Environment.getExternalStorageDirectory(), "/sampleorg/" + System.currentTimeMillis() + ".jpg")
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        return Uri.fromFile(file)
    }
}
