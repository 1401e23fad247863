/*
 * Shows governments in a left list and the chosen government's businesses in a right list under a
 * name header. onCreate wires both lists, requests the business list from the view model, and on
 * data selects and scrolls to the government whose id came in the intent.
 */
package com.melvitia.smartyc.zw.main.activity

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.http.HandleObserver
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.main.adapter.AllBusinessItemBinder
import com.melvitia.smartyc.zw.main.adapter.AllGovernmentItemBinder
import com.melvitia.smartyc.zw.main.bean.Business
import com.melvitia.smartyc.zw.main.bean.BusinessRequest
import com.melvitia.smartyc.zw.main.bean.Government
import com.melvitia.smartyc.zw.main.model.AllGovernmentViewModel
import com.melvitia.smartyc.zw.main.repository.AllGovernmentRepository
import com.melvitia.smartyc.zw.main.repository.IAllGovernmentRepository
import kotlinx.android.synthetic.main.activity_all_government_affairs.*

class AllGovernmentAffairsActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra holding the government id as a string; it is parsed with orZero, so a
         * missing or non-numeric value selects the first government.
         */
        const val ID_KEY = "id_key"
    }

    // Created lazily on first access in onCreate; the factory supplies an AllGovernmentRepository
    // for the IAllGovernmentRepository type.
    private val allGovernmentViewModel by lazy {
        ViewModelProviders.of(
            this,
            RepositoryModelFactory(IAllGovernmentRepository::class.java, AllGovernmentRepository())
        ).get(AllGovernmentViewModel::class.java)
    }

    private val id by lazy { intent.getStringExtra(ID_KEY) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_government_affairs)
        title = "自主办理"
        toolBar?.inflateMenu(R.menu.action_search)
        toolBar?.setOnMenuItemClickListener {
            if (it.itemId == R.id.action_search) {
                RxBus.post(Message(8, "0"))
                return@setOnMenuItemClickListener true
            }
            return@setOnMenuItemClickListener false
        }

        // Inflated against the right list but not attached, then added as its header and kept
        // hidden until a government is selected.
        val governmentNameView =
            LayoutInflater.from(this).inflate(R.layout.layout_government_name, right_recycler_layout, false)
        gone(governmentNameView)
        right_recycler_layout.addHeader(governmentNameView)

        right_recycler_layout.refreshLayout.setEnablePureScrollMode(true)
        right_recycler_layout.register(Business::class.java, AllBusinessItemBinder())
        left_recycler_layout.refreshLayout.setEnablePureScrollMode(true)

        // Runs when a government row is chosen: it shows the header with that government's name
        // and replaces the right list with a mutable copy of its businesses.
        val allGovernmentItemBinder = AllGovernmentItemBinder {
            visible(governmentNameView)
            governmentNameView.findViewById<TextView>(R.id.government_name_text_view).text = it.governmentName
            right_recycler_layout.setItems(it.businessList.toMutableList())
        }

        left_recycler_layout.register(Government::class.java, allGovernmentItemBinder)

        allGovernmentViewModel.businessData.observe(this, object : HandleObserver<List<Government>>() {
            override fun onChanged(t: List<Government>?) {
                t ?: return
                if (t.isNotEmpty()) {
                    left_recycler_layout.setItems(t.toMutableList())
                    // For example, an id extra of "12" with govIds 5, 12, 7 gives position 1; a
                    // missing or unparsable id gives 0.
                    allGovernmentItemBinder.selectorPosition = findIndex(t, id.orZero())
                    left_recycler_layout.recycleView.scrollToPosition(allGovernmentItemBinder.selectorPosition)
                }
                // An empty result clears the right list and hides the header, leaving the left
                // list as it was.
                if (t.isEmpty()) {
                    right_recycler_layout.setItems(mutableListOf<Business>())
                    gone(governmentNameView)
                }
            }
        })
        allGovernmentViewModel.getBusinessList(BusinessRequest())
    }

    /**
     * Position of the government whose id matches [govId], or 0 when none matches.
     */
    private fun findIndex(governments: List<Government>, govId: Int): Int {
        governments.forEachIndexed { index, government ->
            if (government.govId == govId) {
                return index
            }
        }
        return 0
    }

    // A null or empty string gives 0 and "7" gives 7; text such as "7a", or a value past the Int
    // range, throws inside parseInt and also yields 0.
    private fun String?.orZero(): Int {
        var i = 0
        if ((this ?: "").isNotEmpty()) {
            try {
                i = Integer.parseInt(this ?: "")
            } catch (e: Exception) {
                // not a number: fall back to 0
            }
        }
        return i
    }

}
