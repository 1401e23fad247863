/*
 * Binds a Service to a tile in a service list, showing its icon and name, or only a padded name
 * when the icon path is null or empty. A tap on the tile is throttled and then routed by joinType
 * and interfaceDesc to the service detail screen, the supplier list, one of six payment screens or
 * the web view. Unlike the search result card, it has no keyword highlighting and no type label.
 */
package com.melvitia.smartyc.gz.main.adater

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.number.dpToPx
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
import com.melvitia.smartyc.gz.payment.activity.WaterFeeActivity
import com.melvitia.smartyc.gz.service.activity.ServiceDetailsActivity
import com.melvitia.smartyc.gz.service.activity.ServicesSuppliersListActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.layout_service_item.view.*
import me.drakeet.multitype.ItemViewBinder

//服务列表条目绑定
class ServiceItemBinder : ItemViewBinder<Service,ViewHolder>() {

    /**
     * The row is inflated with attachToRoot false so the RecyclerView decides when to add it.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.layout_service_item,parent,false)

        return  ViewHolder(view)
    }

    /**
     * Same click dispatch as the search result card. An icon-less item shows a padded name only.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: Service) {
        // Both icon branches set padding and visibility explicitly because rows are recycled: a
        // row that last showed an icon-less item must get its image view back and its padding
        // reset to zero. The isNotEmpty filter keeps substring(1) from being called on an empty
        // string.
        holder.itemView.apply {
            //加载服务图标
            item.icon?.takeIf { it.isNotEmpty() }?.let { icon ->
                //有图片
                name_text_view.setPadding(0,0,0,0)
                icon_image_view.visible()
                // The life_tpjz_icon placeholder shows until the image arrives, and centerCrop
                // fills the view by cropping. The path drops its first character before it is
                // joined to Setting.baseUrl, e.g. "/x.png" becomes baseUrl + "x.png".
                GlideApp.with(context)
                    .load("${Setting.baseUrl}${icon.substring(1)}")
                    .placeholder(R.drawable.life_tpjz_icon)
                    .centerCrop()
                    .into(icon_image_view)
            } ?: run {
                //图片空
                val padding = 8f.dpToPx().toInt()
                // The dpToPx result is truncated by toInt() and applied to all four sides, e.g.
                // 16.5 becomes 16.
                name_text_view.setPadding(padding,padding,padding,padding)
                icon_image_view.gone()
            }

            // A null name shows empty text.
            name_text_view.text = item.name
            // Only the first tap in each one-second window is passed on, so quick repeated taps
            // start one activity.
            RxView.clicks(this).throttleFirst(1,TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A joinType outside "1", "2" and "3", null included, makes the tap do
                    // nothing.
                    when (item.joinType) {
                        "1" -> {
                            // Only the exact string "T" opens the detail screen; any other value,
                            // null included, opens the supplier list.
                            if ("T" == item.isSingleSupplier) {
                                //单供应商打开服务详情页面
                                val intent = Intent(context, ServiceDetailsActivity::class.java)
                                intent.putExtras(
                                    bundleOf(
                                        "is_single_supplier_key" to true,
                                        "id_key" to item.id
                                    )
                                )
                                context.startActivity(intent)
                            } else {
                                //多供应商逻辑
                                val intent = Intent(context, ServicesSuppliersListActivity::class.java)
                                intent.putExtras(
                                    bundleOf(
                                        "service_id_key" to item.id,
                                        "service_name_key" to item.name
                                    )
                                )
                                context.startActivity(intent)
                            }
                        }
                        "2" -> {
                            // An interfaceDesc outside the six listed, or null, starts nothing.
                            // Each payment screen starts from a bare Intent, so it is not told
                            // which Service was tapped.
                            when (item.interfaceDesc) {
                                "jf_flow" -> {
                                    context.startActivity(Intent(context, FlowPaymentActivity::class.java))
                                }
                                "jf_tel" -> {
                                    context.startActivity(Intent(context, PhonePaymentActivity::class.java))
                                }
                                "jf_water" -> {
                                    context.startActivity(Intent(context, WaterFeeActivity::class.java))
                                }
                                "jf_broadband" -> {
                                    context.startActivity(Intent(context, BroadbandPaymentActivity::class.java))
                                }
                                "jf_qq" -> {
                                    context.startActivity(Intent(context, QCoinPaymentActivity::class.java))
                                }
                                "jf_mobile" -> {
                                    context.startActivity(Intent(context, MobilePaymentActivity::class.java))
                                }
                                else -> {

                                }
                            }

                        }
                        "3" -> {
                            //web页打开网页
                            val intent = Intent(context, WebViewActivity::class.java)
                            // outerChainAddr goes into url_key unchecked, null included.
                            intent.putExtras(bundleOf("url_key" to item.outerChainAddr))
                            context.startActivity(intent)
                        }
                    }

                }
        }

    }
}
