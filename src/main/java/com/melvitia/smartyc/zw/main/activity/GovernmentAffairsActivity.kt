/*
 * Shows a two-pane screen: the left list holds Module entries loaded through MainViewModel, and
 * tapping one fills the right list with that module's Window entries under a header carrying its
 * name. Data flows from getMainWindowList into the mainWindowListData LiveData. The observer on
 * that LiveData refills the left list. The left binder's click callback then drives the right
 * list, the header and BusinessItemBinder.governmentId.
 */
package com.melvitia.smartyc.zw.main.activity

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.http.HandleObserver
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.main.adapter.BusinessItemBinder
import com.melvitia.smartyc.zw.main.adapter.GovernmentItemBinder
import com.melvitia.smartyc.zw.main.bean.HomeData
import com.melvitia.smartyc.zw.main.bean.Module
import com.melvitia.smartyc.zw.main.bean.Window
import com.melvitia.smartyc.zw.main.dialog.ConsultationDialog
import com.melvitia.smartyc.zw.main.model.MainViewModel
import com.melvitia.smartyc.zw.main.repository.IMainRepository
import com.melvitia.smartyc.zw.main.repository.MainRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class GovernmentAffairsActivity : BaseActivity() {

    /**
     * Created on first access in onCreate, where the factory supplies MainRepository as the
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
        setContentView(R.layout.activity_government_affairs)
        setTitle("人工帮办")
        //设置搜索菜单
        toolBar?.inflateMenu(R.menu.action_search)
        // Returns true only for the search item, consuming the click after posting Message(8, "0")
        // on RxBus; any other item returns false and stays unhandled.
        toolBar?.setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { item ->
            if (item?.itemId == R.id.action_search) {

                RxBus.post(Message(8, "0"))
                return@OnMenuItemClickListener true
            }
            false
        })
        // throttleFirst passes the first click and drops others within the next second, so rapid
        // taps open only one dialog.
        RxView.clicks(findViewById<FrameLayout>(R.id.zhongtai_text_view))
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                ConsultationDialog(this@GovernmentAffairsActivity).show()
            }

        //政务大厅分布名称
        val governmentName =
            LayoutInflater.from(this).inflate(
                R.layout.layout_government_name,
                findViewById<RecyclerLayout>(R.id.right_recycler_layout),
                false
            )
        // The header is inflated against the right list for its layout params but not attached
        // (false), then added as a header; it stays hidden until a left item is chosen.
        governmentName.gone()
        findViewById<RecyclerLayout>(R.id.right_recycler_layout).addHeader(governmentName)
        findViewById<RecyclerLayout>(R.id.right_recycler_layout).refreshLayout.setEnablePureScrollMode(
            true
        )
        // One instance is kept so the left-item callback below can update its governmentId.
        val binder =
            BusinessItemBinder()
        findViewById<RecyclerLayout>(R.id.right_recycler_layout)
            .register(Window::class.java, binder)

        findViewById<RecyclerLayout>(R.id.left_recycler_layout)
            .refreshLayout.setEnablePureScrollMode(true)
        val governmentItemBinder =
            GovernmentItemBinder {
                governmentName.visible()
                governmentName.findViewById<TextView>(R.id.government_name_text_view).text =
                    it.name
                findViewById<RecyclerLayout>(R.id.right_recycler_layout)
                    .setItems((it.groups?.window ?: emptyList()).toMutableList())
                binder.governmentId = it.value

            }
        findViewById<RecyclerLayout>(R.id.left_recycler_layout)
            .register(Module::class.java, governmentItemBinder)
        mainViewModel
            .mainWindowListData
            .observe(this, object : HandleObserver<HomeData>() {
                override fun onChanged(t: HomeData?) {
                    t?.let {
                        findViewById<RecyclerLayout>(R.id.left_recycler_layout)
                            .setItems((t.modules ?: emptyList()).toMutableList())
                        // Scrolling to selectorPosition keeps the left list on the selected entry
                        // after a reload replaces its items.
                        findViewById<RecyclerLayout>(R.id.left_recycler_layout)
                            .recycleView.scrollToPosition(governmentItemBinder.selectorPosition)
                        // With no modules, the right list and header would still show the previous
                        // selection, so both are cleared.
                        if ((t.modules ?: emptyList()).isEmpty()) {
                            findViewById<RecyclerLayout>(R.id.right_recycler_layout)
                                .setItems(emptyList<Window>().toMutableList())
                            governmentName.gone()
                        }
                    }
                }
            })
        // Started after the observer and binders are in place; the result arrives through
        // mainWindowListData.
        mainViewModel.getMainWindowList("zxsx")
    }
}
