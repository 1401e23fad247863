/*
 * Builds the personal-affairs screen. It has a transparent app bar, a two-column grid of other
 * services filled from PersonViewModel, and four text views that each open HandleInquiriesActivity
 * with a different status_key. Everything is wired once in onCreate. The layout must be set before
 * the synthetic views and the base activity's bars are touched. The LiveData observer is
 * registered before getOtherService() so the loaded list reaches it. Click subscriptions are
 * handed to addToCompositeDisposable rather than kept here.
 */
package com.melvitia.smartyc.zw.main.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.number.toColor
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.getStatusBarHeight
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.widget.GridItemDecoration
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.inquiries.activity.HandleInquiriesActivity
import com.melvitia.smartyc.zw.main.adapter.OtherServiceItemBinder
import com.melvitia.smartyc.zw.main.bean.OtherService
import com.melvitia.smartyc.zw.main.model.PersonViewModel
import com.melvitia.smartyc.zw.main.repository.IPersonRepository
import com.melvitia.smartyc.zw.main.repository.PersonRepository

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_person_center.*

class PersonalActivity : BaseActivity() {
    // Created on first access in onCreate. ViewModelProviders keeps one instance per activity
    // scope. The factory pairs the IPersonRepository interface with a new PersonRepository for the
    // view model to use.
    private val personViewModel: PersonViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IPersonRepository::class.java, PersonRepository()))
                .get(PersonViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_center)

        // Both bars are made transparent. The safe calls skip this when the base activity has no
        // such views.
        appBarLayout?.setBackgroundResource(R.color.colorTransparent)
        toolBar?.setBackgroundResource(R.color.colorTransparent)

        // On API 23 and above, the window goes immersive-sticky and the content stops fitting
        // system windows. The app_bar view is then padded at the top by the status bar height so
        // its content is not drawn under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            contentLayoutView?.fitsSystemWindows = false
            findViewById<View>(R.id.app_bar).setPadding(0, getStatusBarHeight(), 0, 0)
        }

        // toColor() turns the colour resource id into a colour value, because setTextColor expects
        // a colour and not a resource id.
        appBarLayout?.findViewById<TextView>(R.id.app_bar_back)?.setTextColor(R.color.colorWhite.toColor())
        appBarLayout?.findViewById<TextView>(R.id.app_bar_back)?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_white, 0, 0, 0)
        toolBar?.titleView?.setTextColor(R.color.colorWhite.toColor())

        title = getString(R.string.personal_government_affairs)

        // The refresh layout is used only for scrolling here, so this list has no pull-to-refresh
        // or load-more.
        other_service_layout.refreshLayout.setEnablePureScrollMode(true)
        other_service_layout.setLayoutManager(GridLayoutManager(this, 2))
        other_service_layout.recycleView.addItemDecoration(GridItemDecoration())
        // The OtherService binder must be registered before any items arrive, or the list has no
        // binder for them.
        other_service_layout.register(OtherService::class.java, OtherServiceItemBinder())

        // The observer follows the activity lifecycle. Null values are ignored, and each non-null
        // list is copied into a mutable list for setItems.
        personViewModel.otherServiceData.observe(this, Observer {
            it?.let {
                other_service_layout.setItems(it.toMutableList())
            }
        })
        // Starts the load. The result arrives only through the observer above.
        personViewModel.getOtherService()

        // throttleFirst keeps the first click and drops any others within one second. For example,
        // taps at 0 ms and 400 ms open one screen, while a tap at 1200 ms opens another. observeOn
        // the main thread ensures startActivity runs on the UI thread.
        addToCompositeDisposable(RxView.clicks(to_be_submitted_tv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val bundle = bundleOf("status_key" to 1)
                    val intent = Intent(this, HandleInquiriesActivity::class.java)
                    if (bundle != null) intent.putExtras(bundle)
                    startActivity(intent)
                })

        // Same pattern as above, except processing_tv sends status_key 2.
        addToCompositeDisposable(RxView.clicks(processing_tv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val bundle = bundleOf("status_key" to 2)
                    val intent = Intent(this, HandleInquiriesActivity::class.java)
                    if (bundle != null) intent.putExtras(bundle)
                    startActivity(intent)
                })

        // be_evaluated_tv sends status_key 3.
        addToCompositeDisposable(RxView.clicks(be_evaluated_tv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val bundle = bundleOf("status_key" to 3)
                    val intent = Intent(this, HandleInquiriesActivity::class.java)
                    if (bundle != null) intent.putExtras(bundle)
                    startActivity(intent)
                })

        // all_tv sends status_key 0.
        addToCompositeDisposable(RxView.clicks(all_tv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val bundle = bundleOf("status_key" to 0)
                    val intent = Intent(this, HandleInquiriesActivity::class.java)
                    if (bundle != null) intent.putExtras(bundle)
                    startActivity(intent)
                })

    }

}
