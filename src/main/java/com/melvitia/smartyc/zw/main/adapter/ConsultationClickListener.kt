/*
 * Opens a ConsultationDialog when a list row is clicked. It passes the row's value when the
 * adapter list is non-empty and that value is non-empty, and otherwise shows the dialog with no
 * value.
 */
package com.melvitia.smartyc.zw.main.adapter

import android.text.TextUtils
import android.util.Log
import android.view.View
import com.melvitia.smartyc.zw.main.dialog.ConsultationDialog

class ConsultationClickListener constructor(
    private val hostView: View,
    private val adapter: GovernmentServiceAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (adapter.list.isNotEmpty() && !TextUtils.isEmpty(adapter.list[position].value)) {
            Log.d("onBindViewHolder", "value:${adapter.list[position].value!!}")
            // The safe-call chain skips show when the host view has no context.
            hostView.context?.let { ConsultationDialog(it, adapter.list[position].value!!) }?.show()
        } else {
            hostView.context?.let { ConsultationDialog(it) }?.show()
        }
    }
}
