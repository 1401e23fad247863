/*
 * Embeds the same two-tab message board inside a fragment, nesting two list fragments in its child
 * fragment manager under the tags shiming and niming. The shiming list is shown whenever the view
 * is created. Each tab click switches the visible child and recolours the headers together.
 */
package com.melvitia.smartyc.zw.message_board

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.os.invisible
import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.zw.R
import kotlinx.android.synthetic.main.fragment_message_board.*

class MessageBoardFragment : BaseFragment() {

    override val layoutRes: Int = R.layout.fragment_message_board

    val titleSelectedTextColor = "#333333"

    val titleDisSelectedTextColor = "#999999"

    // Null until onAttach; the back button finishes the activity only once this is set.
    // Renamed getter so it does not clash with Fragment.getActivity()
    @get:JvmName("getActivity_2")
    var activity: MessageBoardActivity? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        iv_back.setOnClickListener{
            activity?.finish()
        }
        // Runs on every view creation; a child that is still added is shown again rather than
        // added twice.
        switchFragment(shimingFragment, shimingTag)
        tv_shimingtucao.setOnClickListener {
            shimingTucao()
            changeView2Shimingtucao()
        }
        tv_nimingtucao.setOnClickListener {
            nimingTucao()
            changeView2Nimingtucao()
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be a MessageBoardActivity; any other context makes this cast throw, and so
        // does a null one, since the target type is non-null.
        activity = context as MessageBoardActivity
    }
    fun changeView2Nimingtucao() {
        tv_shimingtucao.setTextColor(Color.parseColor(titleDisSelectedTextColor))
        tv_nimingtucao.setTextColor(Color.parseColor(titleSelectedTextColor))
        iv_shiming_xuanzhong.invisible()
        iv_niming_xuanzhong.visible()
    }

    fun nimingTucao() {
            switchFragment(nimingFragment, nimingTag)
    }

    fun changeView2Shimingtucao() {
        tv_shimingtucao.setTextColor(Color.parseColor(titleSelectedTextColor))
        tv_nimingtucao.setTextColor(Color.parseColor(titleDisSelectedTextColor))
        iv_shiming_xuanzhong.visible()
        iv_niming_xuanzhong.invisible()
    }

    private fun shimingTucao() {
       switchFragment(shimingFragment, shimingTag)
    }

    companion object{
        val shimingTag = "shiming"
        val nimingTag = "niming"
    }

    val shimingFragment by lazy {
        MessageBoardListFragment()
    }

    val nimingFragment by lazy {
        MessageBoardListFragment()
    }

    // Last child passed to switchFragment; hidden on the next switch if still added.
    var showingFragment: MessageBoardListFragment? = null

    private fun switchFragment(fragment: MessageBoardListFragment, tag: String) {
        // Uses the child fragment manager, so the lists are nested in this fragment, inside
        // message_list_fl of its own layout.
        childFragmentManager.beginTransaction().also { transaction ->
            showingFragment?.let {
                if (it.isAdded) {
                    transaction.hide(it)
                }
            }
            if (fragment.isAdded) {
                transaction.show(fragment)
            } else {
                transaction.add(R.id.message_list_fl, fragment, tag)
            }
            // Example: tapping niming first adds nimingFragment and hides shimingFragment; tapping
            // shiming then just shows it again, and nothing new is added.
            transaction.commitAllowingStateLoss()
            showingFragment = fragment
        }
    }
}
