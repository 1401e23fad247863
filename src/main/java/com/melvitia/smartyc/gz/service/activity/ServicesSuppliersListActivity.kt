/*
 * Shows the suppliers of one service. The caller passes the service id and display name as Intent
 * extras under the companion keys. Each refresh, including the automatic one on open, asks
 * ServicesSuppliersViewModel to load suppliers for that id. Results come back through the
 * servicesSuppliersListData LiveData: a value ends the refresh as successful and replaces the
 * list, and an error ends it as failed. Load-more is turned off, so the list only changes when a
 * refresh replaces it.
 */
package com.melvitia.smartyc.gz.service.activity

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.service.adapter.ServiceSupplierItemBinder
import com.melvitia.smartyc.gz.service.bean.ServiceSupplier
import com.melvitia.smartyc.gz.service.model.ServicesSuppliersViewModel
import com.melvitia.smartyc.gz.service.repository.IServicesSuppliersRepository
import com.melvitia.smartyc.gz.service.repository.ServicesSuppliersRepository

class ServicesSuppliersListActivity : BaseActivity() {

    /**
     * ViewModelProviders returns the same ViewModel for this activity across configuration
     * changes. The factory is given the repository interface and the implementation it should use.
     */
    private val servicesSuppliersViewModel: ServicesSuppliersViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IServicesSuppliersRepository::class.java, ServicesSuppliersRepository()))[ServicesSuppliersViewModel::class.java]
    }

    private val id: Int by lazy {
        // If the extra is missing, the id is 0, and 0 is then sent as the service id on every
        // refresh.
        intent.getIntExtra(SERVICE_ID_KEY, 0)
    }

    private val name: String? by lazy {
        // This is null when the extra is missing, which leaves the title null.
        intent.getStringExtra(SERVICE_NAME_KEY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_service_info_list)
        title = name
        findViewById<RecyclerLayout>(R.id.publish_service_recycler_view).register(ServiceSupplier::class.java, ServiceSupplierItemBinder())
        findViewById<RecyclerLayout>(R.id.publish_service_recycler_view).refreshLayout.setEnableLoadMore(false)
        findViewById<RecyclerLayout>(R.id.publish_service_recycler_view).setOnRefresh {
            servicesSuppliersViewModel.getServicesSuppliers(id)
        }
        // The observer is bound to this activity's lifecycle, so values arrive only while it is
        // active.
        servicesSuppliersViewModel.servicesSuppliersListData.observe(this, object : StatusObserver<List<ServiceSupplier>>() {
            override fun onError(error: Throwable) {
                super.onError(error)
                findViewById<RecyclerLayout>(R.id.publish_service_recycler_view).finishRefresh(false)
            }

            override fun onChanged(t: List<ServiceSupplier>?) {
                // A null value neither ends the refresh nor changes the list.
                if (t != null) {
                    findViewById<RecyclerLayout>(R.id.publish_service_recycler_view).finishRefresh(true)
                    findViewById<RecyclerLayout>(R.id.publish_service_recycler_view).setItems(t.toMutableList())
                }
            }
        })
        // The first load starts only after the refresh callback and the observer are set up.
        findViewById<RecyclerLayout>(R.id.publish_service_recycler_view).autoRefresh()
    }

    companion object {
        /**
         * Callers must put the extras under these exact keys for the id and title to be read.
         */
        const val SERVICE_ID_KEY = "service_id_key"
        const val SERVICE_NAME_KEY = "service_name_key"
    }
}
