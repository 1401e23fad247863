/*
 * Stores the item on the adapter as currentItem. It then starts VerifiedActivity for a result from
 * the hosting VideoAndIMActivity, passing the item's event id and identity-card fields as extras.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.content.Intent
import android.util.Log
import android.view.View

import com.melvitia.smartyc.zw.vedioservice.data.IMdata
import com.melvitia.smartyc.zw.verified.activity.VerifiedActivity

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class VerifyRealNameConsumer<T>(private val adapter: IMadapter, private val item: Ref.ObjectRef<IMdata>
                                , private val view: View)
    : Consumer<T> {
    override fun accept(t: T) {
        Log.d("实名认证参数","userEventId:${item.element.userEventId}")
        adapter.currentItem = item.element
        // The view must have a VideoAndIMActivity context, or the cast throws.
        val activity = view.context as VideoAndIMActivity
        val intent = Intent().apply {
            putExtra("user_item_id_key", item.element.userEventId)
            // Both this key and "user_item_id_key" receive the same userEventId.
            putExtra("bus_pro_id_key", item.element.userEventId)
            putExtra("id_card_key", item.element.idCardKey)
            putExtra("name_key", item.element.idCardName)
            setClass(
                    activity,
                    VerifiedActivity::class.java
            )
        }
        // Request code 5 is the value the activity's result handling must match for this
        // verification.
        activity.startActivityForResult(intent, 5)
    }
}
