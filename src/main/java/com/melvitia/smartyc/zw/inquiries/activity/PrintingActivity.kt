/*
 * Shows a pull-to-refresh list of Handle items for on-site printing, with load-more turned off. A
 * refresh asks the view model for the list, and its LiveData observer fills the list and ends the
 * refresh as a success, or ends it as a failure on error. The first load starts from autoRefresh
 * once the observer is in place.
 */
package com.melvitia.smartyc.zw.inquiries.activity

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle

import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.http.HandleObserver
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.inquiries.adapter.PrintingItemViewBinder
import com.melvitia.smartyc.zw.inquiries.bean.Handle
import com.melvitia.smartyc.zw.inquiries.model.HandleViewModel
import com.melvitia.smartyc.zw.inquiries.repository.HandleRepository
import com.melvitia.smartyc.zw.inquiries.repository.IHandleRepository
import kotlinx.android.synthetic.main.activity_printing.*

class PrintingActivity : BaseActivity() {
    // Built on first use through a factory that supplies HandleRepository as the IHandleRepository
    // the view model needs.
    private val handleViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IHandleRepository::class.java, HandleRepository()))
            .get(HandleViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printing)
        title = getString(R.string.on_site_print)
        print_recycler_layout.refreshLayout.setEnableLoadMore(false)
        print_recycler_layout.register(Handle::class.java,PrintingItemViewBinder())
        print_recycler_layout.setOnRefresh {
            handleViewModel.getHandList("22")
        }
        handleViewModel.handleData.observe(this, object : HandleObserver<List<Handle>>() {
            override fun onChanged(t: List<Handle>?) {
                t?.apply {
                    print_recycler_layout.setItems(this.toMutableList())
                    print_recycler_layout.finishRefresh(true)
                }
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                print_recycler_layout.finishRefresh(false)
            }
        })
        // Triggers the refresh callback, so the initial load takes the same path as a pull-down
        // refresh.
        print_recycler_layout.autoRefresh()
    }
}
