/*
 * Binds search-result Service items to a list row that shows an optional remote icon and the
 * service name, and turns a tap on the row into navigation. The tap handler branches first on
 * joinType and then, for payment entries, on interfaceDesc. So the screen a row opens depends only
 * on those two string fields. Values outside the listed ones leave the tap with no effect.
 */
package com.melvitia.smartyc.gz.service.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.main.bean.Service
import com.melvitia.smartyc.gz.payment.activity.BroadbandPaymentActivity
import com.melvitia.smartyc.gz.payment.activity.FlowPaymentActivity
import com.melvitia.smartyc.gz.payment.activity.MobilePaymentActivity
import com.melvitia.smartyc.gz.payment.activity.PhonePaymentActivity
import com.melvitia.smartyc.gz.payment.activity.QCoinPaymentActivity
import com.melvitia.smartyc.gz.service.activity.ServiceDetailsActivity
import com.melvitia.smartyc.gz.service.activity.ServicesSuppliersListActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import me.drakeet.multitype.ItemViewBinder
import java.util.concurrent.TimeUnit

class ServiceSearchItemBinder : ItemViewBinder<Service, ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because the list attaches the row itself, while parent still
        // supplies the layout params.
        val view = inflater.inflate(R.layout.layout_service_search_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Service) {
        val itemView = holder.itemView
        // icon is read once into a local so the null check smart-casts it for the substring call
        // below.
        val icon = item.icon
        if (null != icon) {
            // The view is made visible explicitly because a recycled row may have been hidden by
            // an earlier item that had no icon.
            itemView.findViewById<ImageView>(R.id.service_icon_image_view).visible()
            // The request URL is Setting.baseUrl followed by icon with its first character
            // dropped, and the placeholder shows while the image loads.
            GlideApp.with(itemView.context)
                    .load(Setting.baseUrl + icon.substring(1))
                    .placeholder(R.drawable.life_tpjz_icon)
                    .centerCrop()
                    .into(itemView.findViewById<ImageView>(R.id.service_icon_image_view))
        } else {
            // Gone rather than invisible, so the row collapses the icon's space when the item has
            // none.
            itemView.findViewById<ImageView>(R.id.service_icon_image_view).gone()
        }
        itemView.findViewById<TextView>(R.id.service_name_text_view).text = item.name
        // throttleFirst passes the first click and drops any further clicks for one second, so
        // taps at 0 ms and 400 ms start one screen, not two. observeOn keeps the startActivity
        // calls below on the main thread.
        RxView.clicks(itemView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Matching is on exact strings, so a joinType other than "1", "2" or "3" falls
                    // through every branch and the tap does nothing.
                    when (item.joinType) {
                        //服务大厅
                        "1" -> {
                            // The constant is on the left, so a null isSingleSupplier is simply
                            // unequal and takes the supplier-list branch.
                            if ("T" == item.isSingleSupplier) {
                                val context = itemView.context
                                val intent = Intent(context, ServiceDetailsActivity::class.java)
                                // With a single supplier the details screen opens directly,
                                // flagged true, and the service id goes under id_key.
                                intent.putExtras(bundleOf(
                                        "is_single_supplier_key" to true,
                                        "id_key" to item.id
                                ))
                                context.startActivity(intent)
                            } else {
                                val context = itemView.context
                                val intent = Intent(context, ServicesSuppliersListActivity::class.java)
                                // With several suppliers the list screen receives the service id
                                // and name, under keys that differ from the details screen's keys.
                                intent.putExtras(bundleOf(
                                        "service_id_key" to item.id,
                                        "service_name_key" to item.name
                                ))
                                context.startActivity(intent)
                            }
                        }
                    //缴费充值
                        "2" -> {
                            // Each known interfaceDesc opens its own payment screen with no
                            // extras, and an unmatched code does nothing.
                            when (item.interfaceDesc) {
                            //流量充值
                                "jf_flow" -> {
                                    itemView.context
                                            .startActivity(Intent(itemView.context, FlowPaymentActivity::class.java))
                                }
                            //话费缴费
                                "jf_tel" -> {
                                    itemView.context
                                            .startActivity(Intent(itemView.context, PhonePaymentActivity::class.java))
                                }
                            //宽带费用
                                "jf_broadband" -> {
                                    itemView.context
                                            .startActivity(Intent(itemView.context, BroadbandPaymentActivity::class.java))
                                }
                            //Q币充值
                                "jf_qq" -> {
                                    itemView.context
                                            .startActivity(Intent(itemView.context, QCoinPaymentActivity::class.java))
                                }
                            //移动大众账户
                                "jf_mobile" -> {
                                    itemView.context
                                            .startActivity(Intent(itemView.context, MobilePaymentActivity::class.java))
                                }
                            }
                        }
                    //第三方应用
                        "3" -> {
                            val context = itemView.context
                            val intent = Intent(context, WebViewActivity::class.java)
                            // Only the outer address travels in the bundle, under url_key, exactly
                            // as the item holds it.
                            intent.putExtras(bundleOf("url_key" to item.outerChainAddr))
                            context.startActivity(intent)
                        }
                    }
                }
    }
}
