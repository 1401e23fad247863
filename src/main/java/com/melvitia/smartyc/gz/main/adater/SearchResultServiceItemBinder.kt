/*
 * Binds a Service to a search result card: its icon, its name (passed through andColor with the
 * search keyword) and its type name, and makes the whole card a tap target. A tap is routed by
 * joinType. "1" opens the service detail screen or the supplier list, depending on
 * isSingleSupplier. "2" opens one of six payment screens chosen by interfaceDesc, and "3" opens
 * the web view on outerChainAddr. keyWord is fixed when the binder is built, so a different
 * keyword needs a new binder instance.
 */
package com.melvitia.smartyc.gz.main.adater

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.widget.ViewHolder
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.corelib.ext.andColor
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
import kotlinx.android.synthetic.main.layout_search_result_service_item.view.*
import me.drakeet.multitype.ItemViewBinder

//搜索结果服务卡片条目绑定
class SearchResultServiceItemBinder(
    private val keyWord: String?=null
) : ItemViewBinder<Service, ViewHolder>() {

    /**
     * The row is inflated with attachToRoot false so the RecyclerView adds it itself; the shared
     * ViewHolder only wraps the view, and the synthetic view accessors are read in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view =
            inflater.inflate(R.layout.layout_search_result_service_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Service) {
        // The click lambda captures the item passed to this call, so a recycled row dispatches for
        // the Service it was last bound to. The icon path has its first character dropped before
        // it is appended to Setting.baseUrl, e.g. "/img/a.png" loads baseUrl + "img/a.png", and a
        // null icon loads nothing. For the name, andColor's result is used when non-null, else the
        // plain name; a null name is turned into "" before andColor sees it.
        holder.itemView.apply {

            //加载服务图标

            item.icon?.let { icon ->
                GlideApp.with(context).load("${Setting.baseUrl}${icon.substring(1)}")
                    .into(icon_image_view)
            }

            //名称中的关键字改变颜色
            name_text_view.text = if (keyWord != null) {
                (item.name ?: "").andColor(keyWord) ?: item.name
            } else item.name
            //类型
            type_text_view.text = item.serviceTypeName

            // throttleFirst passes only the first tap in each one-second window and drops the
            // rest, so a double tap starts one screen, not two; the handler runs on the main
            // thread because it starts activities.
            RxView.clicks(this).throttleFirst(1,TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A joinType other than "1", "2" or "3", null included, makes the tap do
                    // nothing.
                    when (item.joinType) {
                        "1" -> {
                            // Only the exact string "T" counts as single supplier; null or any
                            // other value goes to the supplier list.
                            if ("T" == item.isSingleSupplier) {
                                //单供应商打开服务详情页面
                                val intent = Intent(context, ServiceDetailsActivity::class.java)
                                // is_single_supplier_key is always true here, since this branch is
                                // only reached for "T".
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
                                // The supplier list gets both id and name, and a null name is
                                // passed as is.
                                intent.putExtras(
                                    bundleOf("service_id_key" to item.id,
                                        "service_name_key" to item.name
                                        )
                                )
                                context.startActivity(intent)
                            }
                        }
                        "2" -> {
                            // An unknown interfaceDesc, or null, starts nothing, and the payment
                            // screens get no extras.
                            when (item.interfaceDesc) {
                                "jf_flow" -> {
                                    context.startActivity(
                                        Intent(context, FlowPaymentActivity::class.java)
                                    )
                                }
                                "jf_tel" -> {
                                    context.startActivity(
                                        Intent(context, PhonePaymentActivity::class.java)
                                    )
                                }
                                "jf_water" -> {
                                    context.startActivity(
                                        Intent(context, WaterFeeActivity::class.java)
                                    )
                                }
                                "jf_broadband" -> {
                                    context.startActivity(
                                        Intent(context, BroadbandPaymentActivity::class.java)
                                    )
                                }
                                "jf_qq" -> {
                                    context.startActivity(
                                        Intent(context, QCoinPaymentActivity::class.java)
                                    )
                                }
                                "jf_mobile" -> {
                                    context.startActivity(
                                        Intent(context, MobilePaymentActivity::class.java)
                                    )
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
