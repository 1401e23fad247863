/*
 * Binds ServiceSupplier items to a row that shows a remote logo, the supplier name and its
 * address. Each bind wires two throttled click streams. One is on the whole row and opens the
 * details screen for that supplier. The other is on the phone button and asks for confirmation
 * before calling. Both handlers read from the item captured at bind time.
 */
package com.melvitia.smartyc.gz.service.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.ext.call
import com.melvitia.smartyc.corelib.widget.CommonDialog
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.service.activity.ServiceDetailsActivity
import com.melvitia.smartyc.gz.service.bean.ServiceSupplier
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

class ServiceSupplierItemBinder : ItemViewBinder<ServiceSupplier, ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.layout_service_info_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ServiceSupplier) {
        val itemView = holder.itemView
        // Unlike the search row, icon is appended to Setting.baseUrl unchanged, and the image
        // view's visibility is never touched here.
        GlideApp.with(itemView.context).load(Setting.baseUrl + item.icon)
                .placeholder(R.drawable.life_tpjz_icon)
                .centerCrop()
                .into(itemView.findViewById<ImageView>(R.id.service_suppliers_image_view))
        itemView.findViewById<TextView>(R.id.service_suppliers_content_text_view).text = item.name
        itemView.findViewById<TextView>(R.id.service_suppliers_area_text_view).text = item.linkmanAddr
        RxView.clicks(itemView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val context = itemView.context
                    val intent = Intent(context, ServiceDetailsActivity::class.java)
                    // The flag is false here, versus true in the search row's single-supplier
                    // case, and id_key carries this supplier's id.
                    intent.putExtras(bundleOf(
                            "is_single_supplier_key" to false,
                            "id_key" to item.id
                    ))
                    context.startActivity(intent)
                }
        // The phone button gets its own subscription and its own one-second throttle, separate
        // from the row's.
        RxView.clicks(itemView.findViewById<ImageButton>(R.id.service_phone_button))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A null phone number makes the tap do nothing; otherwise a dialog titled with
                    // the number opens.
                    val phoneNum = item.linkmanPhone
                    phoneNum?.let { mobile ->
                        CommonDialog(CommonDialog.Type.COMMON, itemView.context)
                                .setTitle(mobile)
                                .setCancel(itemView.context.getString(R.string.cancel)) {
                                }
                                .setConfirm(itemView.context.getString(R.string.call)) {
                                    // The call starts only from the confirm button, using the
                                    // context of this row's view.
                                    mobile.call(itemView.context)
                                }
                                .show()
                    }
                }
    }
}
