/*
 * On every Rx emission, opens the item's url in ZwWebViewActivity and ignores the emitted value.
 * The Ref is read when the emission arrives, so whatever item it holds then is used.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.content.Intent
import android.view.View

import com.lijieandroid.corelib.os.bundleOf
import com.melvitia.smartyc.zw.vedioservice.data.IMdata
import com.melvitia.smartyc.zw.web.ZwWebViewActivity

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class OpenUrlConsumer<T>(private val adapter: IMadapter, private val item: Ref.ObjectRef<IMdata>,
                         private val view: View):Consumer<T>{
    override fun accept(t: T) {
        val context = view.context
        // The url goes under "url_key", the extra name the web activity is given here.
        val bundle = bundleOf("url_key" to item.element.url)
        val intent = Intent(context, ZwWebViewActivity::class.java)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        context.startActivity(intent)
    }
}
