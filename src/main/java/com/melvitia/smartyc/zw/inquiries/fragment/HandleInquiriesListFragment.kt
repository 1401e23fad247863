/*
 * Shows a pull-to-refresh list of Handle items for one status, which is passed in through
 * newInstance. Each refresh asks HandleViewModel for the list for that status. The handleData
 * observer then replaces the shown items and ends the refresh as successful, or as failed on
 * error.
 */
package com.melvitia.smartyc.zw.inquiries.fragment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View

import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.bundleOf
import com.melvitia.smartyc.corelib.http.HandleObserver
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.inquiries.adapter.HandleItemViewBinder
import com.melvitia.smartyc.zw.inquiries.bean.Handle
import com.melvitia.smartyc.zw.inquiries.model.HandleViewModel
import com.melvitia.smartyc.zw.inquiries.repository.HandleRepository
import com.melvitia.smartyc.zw.inquiries.repository.IHandleRepository

import kotlinx.android.synthetic.main.fragment_inquiries.*

/**
 * 处理查询列表
 */
class HandleInquiriesListFragment : BaseFragment() {
    override val layoutRes = R.layout.fragment_inquiries

    // Built on first use by a factory that pairs IHandleRepository with HandleRepository, and
    // scoped to this fragment.
    private val handleViewModel: HandleViewModel by lazy {
        ViewModelProviders.of(
            this, RepositoryModelFactory(
                IHandleRepository::class.java,
                HandleRepository()
            )
        ).get(HandleViewModel::class.java)
    }

    private val itemList = ArrayList<Any>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // No paging: each refresh replaces the whole list.
        inquiries_recycler_layout.refreshLayout.setEnableLoadMore(false)
        inquiries_recycler_layout.register(Handle::class.java, HandleItemViewBinder())
        inquiries_recycler_layout.setOnRefresh {
            // If there are no arguments or no status, no request is made.
            arguments?.let {
                it.getString(STATUS_KEY)?.let(handleViewModel::getHandList)
            }
        }
    }

    override fun onInitData() {
        handleViewModel.handleData.observe(this, object : HandleObserver<List<Handle>>() {

            override fun onError(error: Throwable) {
                super.onError(error)
                inquiries_recycler_layout.finishRefresh(false)
            }

            override fun onChanged(t: List<Handle>?) {
                // A null value changes nothing on screen.
                t?.let {
                    itemList.clear()
                    itemList.addAll(it)
                    inquiries_recycler_layout.items = itemList
                    inquiries_recycler_layout.finishRefresh(true)
                }
            }
        })

        // Starts the first load through the refresh callback set in onViewCreated, after the
        // observer is attached.
        inquiries_recycler_layout.autoRefresh()
    }

    companion object {
        private const val STATUS_KEY = "status_key"

        /**
         * The status is kept in the arguments so that every refresh can read it back.
         */
        fun newInstance(status: String): HandleInquiriesListFragment {
            return HandleInquiriesListFragment().apply {
                arguments = bundleOf(STATUS_KEY to status)
            }
        }
    }
}
