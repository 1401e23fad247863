/*
 * Rx Consumer that opens AllGovernmentAffairsActivity for one adapter row, passing that row's
 * value under the "id_key" extra. Emissions are ignored when the list is empty or the row's value
 * is empty.
 */
package com.melvitia.smartyc.zw.main.adapter

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.lijieandroid.corelib.os.bundleOf
import com.melvitia.smartyc.zw.main.activity.AllGovernmentAffairsActivity
import io.reactivex.functions.Consumer

class ServiceValueConsumer<T> constructor(
    private val hostView: View,
    private val adapter: GovernmentServiceAdapter,
    private val position: Int
) : Consumer<Any> {
    /**
     * The emitted item is never read; only the captured position decides which row's value is
     * sent.
     */
    override fun accept(t: Any) {
        if (adapter.list.isNotEmpty() && !TextUtils.isEmpty(adapter.list[position].value)) {
            val context = hostView.context
            val bundle = bundleOf("id_key" to adapter.list[position].value)
            val intent = Intent(context, AllGovernmentAffairsActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }
}
