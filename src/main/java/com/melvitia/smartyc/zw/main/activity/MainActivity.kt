/*
 * Builds a screen with a transparent app bar, four shortcut buttons, a user menu action and a
 * RecyclerView of Module entries. onCreate styles the bars and wires clicks through
 * bindClickEvent. It then observes MainViewModel.mainWindowListData and requests the "gov" list,
 * and each non-null result builds a new adapter for window_rv. Click streams are throttled to one
 * event per second before they start an activity or show ConsultationDialog.
 */
package com.melvitia.smartyc.zw.main.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.number.toColor
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.statusBarHeight
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.inquiries.activity.PrintingActivity
import com.melvitia.smartyc.zw.main.adapter.WindowItemViewBinder
import com.melvitia.smartyc.zw.main.bean.HomeData
import com.melvitia.smartyc.zw.main.bean.Module
import com.melvitia.smartyc.zw.main.dialog.ConsultationDialog
import com.melvitia.smartyc.zw.main.model.MainViewModel
import com.melvitia.smartyc.zw.main.repository.IMainRepository
import com.melvitia.smartyc.zw.main.repository.MainRepository
import com.melvitia.smartyc.zw.reservation.activity.ActivityReservationBusiness
import com.melvitia.smartyc.zw.videoNow.VideoListActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import me.drakeet.multitype.MultiTypeAdapter

class MainActivity : BaseActivity() {
    /**
     * Created lazily the first time onCreate reads it; the factory supplies MainRepository as the
     * IMainRepository for MainViewModel.
     */
    private val mainViewModel by lazy {
        ViewModelProviders.of(
            this,
            RepositoryModelFactory(IMainRepository::class.java, MainRepository())
        )
            .get(MainViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zw_main)
        appBarLayout?.setBackgroundResource(R.color.colorTransparent)
        toolBar?.setBackgroundResource(R.color.colorTransparent)
        toolBar?.inflateMenu(R.menu.zw_main_action)
        // The user item's click is taken from its action view; if the item or its action view is
        // missing, no handler is attached.
        val item = toolBar?.menu?.findItem(R.id.zw_main_action_user)
        item?.actionView?.let {
            RxView.clicks(it)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    startActivity(Intent(this, PersonalActivity::class.java))
                }
        }
        // toColor turns the resource id into a color value, since setTextColor expects a color
        // rather than an id.
        appBarLayout?.findViewById<TextView>(R.id.app_bar_back)?.setTextColor(R.color.colorWhite.toColor())

        appBarLayout?.findViewById<TextView>(R.id.app_bar_back)
            ?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_white, 0, 0, 0)
        toolBar?.titleView?.setTextColor(R.color.colorWhite.toColor())
        setTitle(getString(R.string.government_hall))
        // Only on API 23 and above, the sticky immersive flag is set and the content stops fitting
        // system windows. app_bar is then padded by statusBarHeight so the transparent bar still
        // starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val view = window.decorView
            view.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            contentLayoutView?.fitsSystemWindows = false
            findViewById<View>(R.id.app_bar).setPadding(0, statusBarHeight, 0, 0)
        }
        bindClickEvent()
        // Each non-null emission replaces the layout manager and adapter with new ones rather than
        // updating items; null data leaves the list as it was.
        mainViewModel.mainWindowListData.observe(this, object : Observer<HomeData> {
            override fun onChanged(data: HomeData?) {
                data?.let {
                    findViewById<RecyclerView>(R.id.window_rv).layoutManager = LinearLayoutManager(this@MainActivity)

                    val adapter =
                        MultiTypeAdapter()
                    adapter.register(Module::class.java, WindowItemViewBinder())
                    // A null modules list becomes an empty one, so the list shows no rows.
                    adapter.setItems(data.modules ?: emptyList<Module>())
                    findViewById<RecyclerView>(R.id.window_rv).adapter = adapter
                }
            }


        })
        // Called after observe is set up, so the loaded HomeData reaches the observer above.
        mainViewModel.getMainWindowList("gov")
    }

    /**
     * Each subscription is handed to addToCompositeDisposable, and throttleFirst lets one click
     * through per second, so a double tap opens only one screen or dialog.
     */
    private fun bindClickEvent() {
        addToCompositeDisposable(RxView.clicks(findViewById<TextView>(R.id.appointment_queue_tv))
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(this, ActivityReservationBusiness::class.java))
            })
        addToCompositeDisposable(RxView.clicks(findViewById<TextView>(R.id.advisory_tv))
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                ConsultationDialog(this).show()
            })
        addToCompositeDisposable(RxView.clicks(findViewById<TextView>(R.id.on_site_video_tv))
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(this, VideoListActivity::class.java))
            })
        addToCompositeDisposable(RxView.clicks(findViewById<TextView>(R.id.on_site_print_tv))
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(this, PrintingActivity::class.java))
            })
    }
}
