/*
 * Opens the item's url in ZwWebViewActivity, as OpenUrlConsumer does. First it stores the item and
 * its id on the adapter, so later readers of those fields see this entry.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.content.Intent
import android.view.View

import com.lijieandroid.corelib.os.bundleOf
import com.melvitia.smartyc.zw.vedioservice.data.IMdata
import com.melvitia.smartyc.zw.web.ZwWebViewActivity

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class SignOpenUrlConsumer<T>(private val adapter: IMadapter, private val item: Ref.ObjectRef<IMdata>,
                             private val view: View) : Consumer<T> {
    override fun accept(t: T) {
        // Both adapter fields are written before the activity starts.
        adapter.currentDianziqianmingID = item.element.id
        adapter.currentItem = item.element
        val context = view.context
        val bundle = bundleOf("url_key" to item.element.url)
        val intent = Intent(context, ZwWebViewActivity::class.java)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        context.startActivity(intent)
    }
}
