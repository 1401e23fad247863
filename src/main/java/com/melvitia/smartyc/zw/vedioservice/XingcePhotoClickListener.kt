/*
 * On click, it marks the activity as updating an image and stores the item on the adapter. It then
 * starts the Xingce photo request and names the image after the item id.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.view.View

import com.melvitia.smartyc.zw.vedioservice.data.IMdata

import kotlin.jvm.internal.Ref

internal class XingcePhotoClickListener(private val activity: Ref.ObjectRef<VideoAndIMActivity>,
                                        private val adapter: IMadapter,
                                        private val item: Ref.ObjectRef<IMdata>):View.OnClickListener{
    override fun onClick(v: View?) {
        // Records the item on the adapter before requesting the photo.
        activity.element.isUpdateIMG = true
        adapter.currentIMdata = item.element
        activity.element.getPhotoByXingce()
        // currentImgName is set only after getPhotoByXingce returns, so that call still sees the
        // previous name.
        activity.element.currentImgName = item.element.id
    }
}
