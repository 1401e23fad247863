/*
 * Holds the settings for a TakePhoto instance and turns them into that library's crop, compress
 * and pick calls. The caller sets the public fields first and then calls completeConfiguration,
 * which builds cropOptions and compressConfig from those values and registers them on the
 * TakePhoto. After that, takePhotoByAlbum and takePhotoByTake_a_Photo choose the matching
 * TakePhoto call. They read isCrop and limitNumber at call time, but the crop and size values are
 * fixed when completeConfiguration runs. Until then takePhoto is null, and the safe calls make
 * both pick methods do nothing.
 */
package com.melvitia.smartyc.zw.message_board

import android.net.Uri
import android.os.Environment
import com.justcode.hxl.photoutil_libary.app.TakePhoto
import com.justcode.hxl.photoutil_libary.compress.CompressConfig
import com.justcode.hxl.photoutil_libary.model.CropOptions
import com.justcode.hxl.photoutil_libary.model.LubanOptions
import com.justcode.hxl.photoutil_libary.model.TakePhotoOptions
import java.io.File

class PhotoHelper {
    var takePhoto:TakePhoto?=null
    /**
     * Stays null unless isCrop was true when completeConfiguration ran.
     */
    var cropOptions: CropOptions?=null
    var compressConfig: CompressConfig?=null
    /**
     * 是否拍照或从相册选择完成后调用裁剪
     */
    var isCrop = false

    /**
     * 是否输出的照片是否纠正为手机写入的角度
     */
    var isRotate = false
    /**
     * 裁剪的工具是否使用自带。否则使用系统的
     */
    var cropToolisSelf = true
    /**
     * 如果选择裁剪的工具是采用系统自带的，则在裁剪之前，需传入希望得到的照片宽高
     */
    var cropWidth = 800
    var cropHeight = 800

    /**
     * 是否采用压缩的工具
     */
    var compressToolisSelf = false
    /**
     * 是否在进行压缩时保存原图(压缩图片会另存在新的路径中)
     */
    var isSaveOldPhoto = false
    /**
     * 默认压缩图片
     * 压缩的范围，若是采用系统自带则自带仅压缩图片大小
     * 而不是采用自带的工具，则还需要指定宽高限制
     */
    var isCompress = true
    /**
     * 100 * 1024 = 102400, the max size given to whichever compressor is chosen.
     */
    var size = 100 * 1024
    /**
     * 可选照片的张数
     */
    var limitNumber = 9

    /**
     * Limits used in compression. The own compressor uses only the larger side, so 800x600 gives a
     * max pixel of 800, while Luban gets both sides.
     */
    var photoWidth = 800
    var photoHeight = 800
    /**
     * Used only for single picks: true uses the gallery, false uses documents.
     */
    var isToPhotoSelect = false

     /**
      * Returns this so it can be chained after setting fields.
      */
     fun completeConfiguration(takePhoto: TakePhoto):PhotoHelper{
        this.takePhoto=takePhoto
        if (isCrop){
            val builder=CropOptions.Builder()
            builder.setOutputX(cropWidth).setOutputY(cropHeight)
            builder.setWithOwnCrop(cropToolisSelf)
            cropOptions=builder.create()
        }
        // When isCompress is false, onEnableCompress is never called and compressConfig stays
        // null.
        if (isCompress) {
            if (compressToolisSelf){
                compressConfig=CompressConfig.Builder().setMaxSize(size)
                    .setMaxPixel(if (photoWidth>=photoHeight) photoWidth else photoHeight)
                    .enableReserveRaw(isSaveOldPhoto)
                    .create()
            }else{
                compressConfig=CompressConfig.ofLuban(LubanOptions.Builder().setMaxHeight(photoHeight)
                    .setMaxWidth(photoWidth).setMaxSize(size).create())
                compressConfig?.enableReserveRaw(isSaveOldPhoto)
            }
            takePhoto.onEnableCompress(compressConfig, false)
        }

        val builder=TakePhotoOptions.Builder()
        // The library's own gallery is always used, whatever cropToolisSelf says.
        builder.setWithOwnGallery(true)
        builder.setCorrectImage(isRotate)
        takePhoto.setTakePhotoOptions(builder.create())
        return this
    }

    /**
     * With limitNumber 9, this becomes onPickMultiple(9) or onPickMultipleWithCrop(9, ...). Only a
     * value of 1 or less reaches the single-pick branches.
     */
    fun takePhotoByAlbum() {
        // Evaluated on every call, so the sampleorg directory gets created even when the
        // multiple-pick path ignores this Uri.
        val imageUri = getImageUri()
        if (limitNumber>1){
            if (isCrop){
                takePhoto?.onPickMultipleWithCrop(limitNumber, cropOptions)
            }else{
                takePhoto?.onPickMultiple(limitNumber)
            }
        }else{
            if (isToPhotoSelect){
                if (isCrop){
                    takePhoto?.onPickFromGalleryWithCrop(imageUri, cropOptions)
                }else{
                    takePhoto?.onPickFromGallery()
                }
            }else{
                if (isCrop){
                    takePhoto?.onPickFromDocumentsWithCrop(imageUri, cropOptions)
                }else{
                    takePhoto?.onPickFromDocuments()
                }
            }

        }
    }

    /**
     * The camera always writes to a fresh file from getImageUri, cropped afterwards when isCrop is
     * set.
     */
    fun takePhotoByTake_a_Photo(){
        val imageUri=getImageUri()
        if (isCrop){
            takePhoto?.onPickFromCaptureWithCrop(imageUri,cropOptions)
        }else{
            takePhoto?.onPickFromCapture(imageUri)
        }
    }

    /**
     * 获取保存图片的地址
     * @return 保存图片的Uri
     */
     fun getImageUri(): Uri {
        // The name comes from System.currentTimeMillis(), so each call gives a new path unless two
        // calls fall in the same millisecond.
        val file = File(Environment.getExternalStorageDirectory(), "/sampleorg/" + System.currentTimeMillis() + ".jpg")
        // Creates sampleorg under the external storage root the first time it is missing.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        return Uri.fromFile(file)
    }

}
