/*
 * Shows a service catalogue: a list of service categories headed by a "hot services" entry, and a
 * service list beside it. The service list shows either the hot services in one column or the
 * selected category's services in a three-column grid. Data arrives through the view model's
 * LiveData, and pull-to-refresh reloads both the services and the weather. `indexServiceName`
 * records which category is selected, so every reload can restore it, and `setIndex` lets callers
 * pick a category by its type.
 */
package com.melvitia.smartyc.gz.main.fragment

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.number.toTimeString
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.statusBarHeight
import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.main.SearchActivity
import com.melvitia.smartyc.gz.main.adater.HotServiceItemBinder
import com.melvitia.smartyc.gz.main.adater.ServiceClassesItemBinder
import com.melvitia.smartyc.gz.main.adater.ServiceItemBinder
import com.melvitia.smartyc.gz.main.bean.Service
import com.melvitia.smartyc.gz.main.bean.ServiceClasses
import com.melvitia.smartyc.gz.main.bean.ServiceResult
import com.melvitia.smartyc.gz.main.bean.Weather
import com.melvitia.smartyc.gz.main.model.ServicesViewModel
import com.melvitia.smartyc.gz.main.repository.IServicesRepository
import com.melvitia.smartyc.gz.main.repository.ServicesRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_convenient.*
import java.util.concurrent.TimeUnit

class ConvenientFragment : BaseFragment() {

    override val layoutRes: Int
        get() = R.layout.fragment_convenient
    /**
     * Created lazily on first access and scoped to this fragment; the factory supplies
     * `ServicesRepository` as the `IServicesRepository` implementation.
     */
    private val servicesModel: ServicesViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IServicesRepository::class.java, ServicesRepository()))
            .get(ServicesViewModel::class.java)
    }

    /**
     * Assigned in `onViewCreated`; it is only read after data arrives, when `serviceResult` is no
     * longer null.
     */
    private lateinit var serviceClassesItemBinder: ServiceClassesItemBinder

    private lateinit var hotServiceItem: View

    /**
     * Type of the selected category, or null while the hot services are shown; each data update
     * reapplies it.
     */
    private var indexServiceName: String? = null

    /**
     * Latest loaded result; it stays null until the first successful load, so header clicks and
     * `setIndex` do nothing to the lists before then.
     */
    private var serviceResult: ServiceResult? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 状态栏占位高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On older versions the placeholder keeps its layout height.
            status_bar_view.layoutParams.height = statusBarHeight
        }

        // 顶部搜索区域
        RxView.clicks(search_text_view)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val bundle = bundleOf("search_type_key" to "1")
                val intent = Intent(context, SearchActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }


        // Set once when the view is created and not updated by refreshes; the pattern gives the
        // month, day and weekday name.
        date_text_view.text = System.currentTimeMillis().toTimeString("MM月dd日 EEEE")

        // service_classes_recycler_view
        service_classes_recycler_view.getRefreshLayout().setEnablePureScrollMode(true)

        // The parent is passed so the item gets its layout params, but it is not attached here
        // because `addHeader` adds it. The cast below expects the item layout's root to be a
        // TextView.
        hotServiceItem = LayoutInflater.from(activity)
            .inflate(R.layout.layout_service_classes_item, service_classes_recycler_view, false)
        (hotServiceItem as TextView).text = "热门服务"
        // `throttleFirst` drops repeat taps within one second, and the subscription is disposed
        // with the fragment's composite disposable.
        addToCompositeDisposable(
            RxView.clicks(hotServiceItem)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    serviceResult?.let {
                        indexServiceName = null

                        // A white background marks the header as selected, and position -1 clears
                        // the category binder's selection.
                        hotServiceItem.setBackgroundResource(R.color.colorWhite)
                        service_recycler_view.layoutManager = LinearLayoutManager(activity)
                        service_recycler_view.setItems(it.hotServicesList.orEmpty().toMutableList())
                        serviceClassesItemBinder.selectorPosition = -1

                    }
                }
        )
        // Hidden until the first result arrives, then made visible in `onChanged`.
        gone(hotServiceItem)
        service_classes_recycler_view.addHeader(hotServiceItem)

        // Runs when a category is tapped: the header turns gray to show it is not selected, the
        // category's services fill a three-column grid, and its type is stored so a refresh keeps
        // this category.
        serviceClassesItemBinder = ServiceClassesItemBinder {
            hotServiceItem.setBackgroundResource(R.color.colorBackgroundGray)

            service_recycler_view.layoutManager = GridLayoutManager(activity, 3)
            service_recycler_view.setItems(it.servicesList.orEmpty().toMutableList())
            indexServiceName = it.type
        }
        service_classes_recycler_view.register(ServiceClasses::class.java, serviceClassesItemBinder)

        // service_recycler_view
        service_recycler_view.getRefreshLayout().setEnableLoadMore(false)
        service_recycler_view.register(Service::class.java, ServiceItemBinder())
        // Each item placed in the service list is drawn by the binder registered for its class.
        service_recycler_view.register(ServiceClasses::class.java, HotServiceItemBinder())
        // A refresh reloads both the services and the weather; the services observer ends the
        // refresh animation.
        service_recycler_view.setOnRefresh {
            servicesModel.getServices()
            servicesModel.getWeather()
        }

        servicesModel.servicesData.observe(this, object : StatusObserver<ServiceResult>() {
            override fun onError(error: Throwable) {
                super.onError(error)
                // Ends the refresh as failed and leaves the current lists and `serviceResult`
                // unchanged.
                service_recycler_view.finishRefresh(false)
            }

            override fun onChanged(t: ServiceResult?) {
                t?.let {
                    service_recycler_view.finishRefresh(true)
                    serviceResult = it

                    visible(hotServiceItem)

                    service_classes_recycler_view.setItems(it.allServicesList.orEmpty().toMutableList())

                    // If a category was selected before this update, it is looked up again in the
                    // new list; otherwise the hot services are shown.
                    indexServiceName?.let {
                        setIndex(it)
                    } ?: kotlin.run {
                        hotServiceItem.setBackgroundResource(R.color.colorWhite)

                        service_recycler_view.layoutManager = LinearLayoutManager(activity)
                        service_recycler_view.setItems(it.hotServicesList.orEmpty().toMutableList())
                        serviceClassesItemBinder.selectorPosition = -1
                    }
                }
            }
        })

        // First load, using the same call as a refresh.
        servicesModel.getServices()

        servicesModel.weatherData.observe(this, object : StatusObserver<Weather>() {
            override fun onChanged(t: Weather?) {
                t?.let {
                    city_name_text_view.text = it.area
                    weather_text_view.text = it.desc
                    weather_temp_text_view.text = it.degrees

                    // Any description containing "雨" selects the rain images; every other
                    // description selects the clear-weather images.
                    if (weather_text_view.text.contains("雨")) {
                        weather_bg_image_view.setImageResource(R.drawable.service_city_weather_xiaoyu_bg)
                        weather_icon_image_view.setImageResource(R.drawable.service_city_weather_xiaoyu)
                    } else {
                        weather_bg_image_view.setImageResource(R.drawable.service_city_weather_qing_bg)
                        weather_icon_image_view.setImageResource(R.drawable.service_city_weather_qing)
                    }
                }
            }
        })

        servicesModel.getWeather()
    }

    /**
     * Looks for the category whose type matches `serviceName`, and the last match wins. Position 0
     * is the header, so a match at index 1 in [A, B, C] gives position 2. If a match is found,
     * only the binder's position is set here. Before data has loaded, the method only stores the
     * name for `onChanged` to apply later.
     */
    fun setIndex(serviceName: String) {
        indexServiceName = serviceName
        serviceResult?.let { serviceResult ->
            serviceClassesItemBinder.selectorPosition = -1
            // 列表第 0 项是“热门服务”头部，分类从 1 开始
            serviceResult.allServicesList.orEmpty().forEachIndexed { index, serviceClasses ->
                if (serviceClasses.type == serviceName) {
                    serviceClassesItemBinder.selectorPosition = index + 1
                }
            }

            // When no category matches, the hot services are shown again, but `indexServiceName`
            // keeps the name that was not found.
            if (serviceClassesItemBinder.selectorPosition == -1) {
                hotServiceItem.setBackgroundResource(R.color.colorWhite)

                service_recycler_view.layoutManager = LinearLayoutManager(activity)
                service_recycler_view.setItems(serviceResult.hotServicesList.orEmpty().toMutableList())
            }
        }
    }
}
