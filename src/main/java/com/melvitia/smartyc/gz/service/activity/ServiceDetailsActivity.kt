/*
 * Shows one service supplier's details. It reads an id and a single-supplier flag from the
 * launching intent, registers an observer on the view model's supplier data, and then asks the
 * view model to load that supplier. When data arrives, the observer fills the text views and
 * builds a picture banner from the inner adapter. It also wires a throttled call button that asks
 * for confirmation before dialing, and renders the HTML description in a web view.
 */
package com.melvitia.smartyc.gz.service.activity

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.number.toTimeString
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.ext.call
import com.melvitia.smartyc.corelib.ext.replaceHtml
import com.melvitia.smartyc.corelib.widget.CommonDialog
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.service.bean.ServiceArea
import com.melvitia.smartyc.gz.service.bean.ServicePic
import com.melvitia.smartyc.gz.service.bean.ServiceSupplier
import com.melvitia.smartyc.gz.service.model.ServicesSuppliersViewModel
import com.melvitia.smartyc.gz.service.repository.IServicesSuppliersRepository
import com.melvitia.smartyc.gz.service.repository.ServicesSuppliersRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_service_details.*
import java.util.concurrent.TimeUnit

class ServiceDetailsActivity : BaseActivity() {

    companion object {
        const val ID_KEY = "id_key"
        const val IS_SINGLE_SUPPLIER_KEY = "is_single_supplier_key"
    }

    /**
     * Created on first use with a factory that supplies the repository implementation;
     * ViewModelProviders keeps the same instance across configuration changes of this activity.
     */
    private val servicesSuppliersViewModel by lazy {
        ViewModelProviders.of(
            this,
            RepositoryModelFactory(IServicesSuppliersRepository::class.java, ServicesSuppliersRepository())
        ).get(ServicesSuppliersViewModel::class.java)
    }

    /**
     * Missing extras fall back to 0 and false, and these values are passed to the load request
     * unchanged.
     */
    private val id by lazy { intent.getIntExtra(ID_KEY, 0) }
    private val isSingleSupplier by lazy { intent.getBooleanExtra(IS_SINGLE_SUPPLIER_KEY, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_details)

        title = getString(R.string.details)

        servicesSuppliersViewModel.servicesSuppliersData.observe(this, object : ProgressStatusObserver<ServiceSupplier>() {
            override fun onChanged(supplier: ServiceSupplier?) {
                // A null supplier leaves every view as it was.
                supplier ?: return
                supplier.picList?.let {
                    // The banner is hidden both when the picture list is null and when it is
                    // empty; with three pictures it shows three swipeable pages.
                    if (it.isEmpty()) service_images_pager.gone() else {
                        service_images_pager.visible()
                        service_images_pager.setAdapter(BannerAdapter(it))
                    }
                } ?: service_images_pager.gone()

                service_title.text = supplier.name
                service_info_text_view.text = "${supplier.createdTime?.toTimeString()}发布"

                // Collects all short names into one list, then emits a single joined string; areas
                // "A" and "B" become "A、B". A null area list leaves the text unchanged.
                supplier.areaList?.let {
                    Observable.fromIterable(it)
                            .map(ServiceArea::areaShortName)
                            .toList()
                            .flatMapObservable { Observable.just(it) }
                            .map { it.joinToString("、") }
                            .subscribe {
                                service_area_text_view.text = it
                            }
                }

                contacts_text_view.text = supplier.linkmanName
                phone_text_view.text = supplier.linkmanPhone
                business_address_text_view.text = supplier.linkmanAddr

                // throttleFirst lets the first click through and drops further clicks for one
                // second; if the phone number is null, a click does nothing.
                addToCompositeDisposable(RxView.clicks(call_phone_text_view).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    supplier.linkmanPhone?.let { phone ->
                        CommonDialog(CommonDialog.Type.COMMON, this@ServiceDetailsActivity)
                                .setTitle("拨打电话")
                                .setContent(phone)
                                .setCancel("取消") {}
                                .setConfirm("确定") {
                                    // Dialing happens only after the user confirms in the dialog.
                                    phone.call(this@ServiceDetailsActivity)
                                }
                                .show()
                    }
                })
                // Setting the encoding and charset lets non-ASCII description text render
                // correctly.
                details_info_text_view.settings.defaultTextEncodingName = "UTF-8"
                // The description is wrapped in html tags and loaded with Setting.baseUrl as its
                // base, so relative links and images resolve against that server.
                details_info_text_view.loadDataWithBaseURL(Setting.baseUrl,"<html>${supplier.serviceDetail.replaceHtml()}</html>", "text/html; charset=UTF-8", null,null)

            }
        })

        servicesSuppliersViewModel.getSupplierDetail(isSingleSupplier, id)
    }

    /**
     * Supplies one ImageView page per picture; the page object handed to the pager is the view
     * itself.
     */
    inner class BannerAdapter(private val servicePicList: List<ServicePic>) : PagerAdapter() {

        /**
         * Identity comparison works because instantiateItem returns the very view it added.
         */
        override fun isViewFromObject(view: View, any: Any) = view === any

        override fun getCount() = servicePicList.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The first character of the picture path is dropped before it is appended to the base
            // URL, so a path "/img/1.png" becomes base + "img/1.png".
            return (LayoutInflater.from(this@ServiceDetailsActivity).inflate(R.layout.layout_service_banner_item, container, false) as ImageView).apply {
                GlideApp.with(this@ServiceDetailsActivity)
                        .load("${Setting.baseUrl}${servicePicList[position].pictureSrc?.substring(1)}")
                        .placeholder(R.drawable.life_tpjz_icon)
                        .centerCrop()
                        .into(this)
                // The view must be added to the container here; the pager does not add it.
                container.addView(this)
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            // Removes the same view that instantiateItem added and returned.
            container.removeView(any as View)
        }

    }

}
