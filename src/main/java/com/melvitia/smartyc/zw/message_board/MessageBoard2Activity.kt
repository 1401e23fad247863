/*
 * Hosts two list fragments, one per header tab, and swaps them in a single container. onCreate
 * reads a tag from the launching intent. That tag fixes which fragment shows first and, through
 * isWoFabude, which pair of tags later tab clicks use. Each tab click goes through switchFragment,
 * which hides the fragment recorded in showingFragment, and then recolours the headers.
 */
package com.melvitia.smartyc.zw.message_board

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.lijieandroid.corelib.os.invisible
import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.zw.R
import kotlinx.android.synthetic.main.activity_message_board2.*

class MessageBoard2Activity : AppCompatActivity() {

    // Raw intent extra; when the extra is missing it stays null, so onCreate shows no fragment and
    // highlights neither tab until one is clicked.
    var currentMessageTag:String? = null

    // Set only in onCreate from the launch tag; showShiming and showNiming read it so the tag
    // suffix keeps matching the one the activity was opened with.
    var isWoFabude: Boolean = false

    val titleSelectedTextColor = "#333333"

    val titleDisSelectedTextColor = "#999999"

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragments are made anew below, so none is restored beside them.
        super.onCreate(null)
        setContentView(R.layout.activity_message_board2)
        currentMessageTag = intent.getStringExtra(messageboardtag)
        currentMessageTag?.let {
            // Example: with nimingAndwofabudeTag, isWoFabude becomes true, nimingFragment is added
            // under that tag and the niming tab is highlighted. A value matching none of the four
            // branches leaves the container empty.
            when(currentMessageTag) {
                shimingAndwofabudeTag -> {
                    isWoFabude = true
                    switchFragment(shimingFragment, it)
                    changeView2Shimingtucao()
                }
                shimingAndwocanyudeTag -> {
                    isWoFabude = false
                    switchFragment(shimingFragment, it)
                    changeView2Shimingtucao()
                }
                nimingAndwofabudeTag -> {
                    isWoFabude = true
                    switchFragment(nimingFragment, it)
                    changeView2Nimingtucao()
                }
                nimingAndwocanyudeTag -> {
                    isWoFabude = false
                    switchFragment(nimingFragment, it)
                    changeView2Nimingtucao()
                }
            }
        }
        iv_back.setOnClickListener {
            finish()
        }

        tv_shimingtucao.setOnClickListener {
            showShiming()
            changeView2Shimingtucao()
        }

        tv_nimingtucao.setOnClickListener {
            showNiming()
            changeView2Nimingtucao()
        }
    }

    fun showNiming() {
        // The tag only names the fragment when it is first added; on later calls the fragment is
        // already added and is just shown.
        if (isWoFabude) {
            switchFragment(nimingFragment, nimingAndwofabudeTag)
        } else {
            switchFragment(nimingFragment, nimingAndwocanyudeTag)
        }
    }

    fun showShiming() {
        if (isWoFabude) {
            switchFragment(shimingFragment, shimingAndwofabudeTag)
        } else {
            switchFragment(shimingFragment, shimingAndwocanyudeTag)
        }
    }

    fun changeView2Shimingtucao() {
        tv_shimingtucao.setTextColor(Color.parseColor(titleSelectedTextColor))
        tv_nimingtucao.setTextColor(Color.parseColor(titleDisSelectedTextColor))
        iv_shiming_xuanzhong.visible()
        iv_niming_xuanzhong.invisible()
    }

    fun changeView2Nimingtucao() {
        tv_shimingtucao.setTextColor(Color.parseColor(titleDisSelectedTextColor))
        tv_nimingtucao.setTextColor(Color.parseColor(titleSelectedTextColor))
        iv_shiming_xuanzhong.invisible()
        iv_niming_xuanzhong.visible()
    }

    // The fragment last passed to switchFragment, hidden at the next switch if still added; null
    // before the first switch.
    var showingFragment: Fragment? = null

    private fun switchFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction().also { transaction ->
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
            // Committing with state loss allowed lets a switch after state is saved still go
            // through, but it may not survive recreation.
            transaction.commitAllowingStateLoss()
            showingFragment = fragment
        }
    }

    companion object{
        val shimingAndwofabudeTag = "shimingAndwofabudeTag"
        val shimingAndwocanyudeTag = "shimingAndwocanyudeTag"
        val nimingAndwofabudeTag = "nimingAndwofabudeTag"
        val nimingAndwocanyudeTag = "nimingAndwocanyudeTag"
        val messageboardtag = "messageboardtag"
    }

    // Built on first use, so a tab never opened creates no fragment; the two are separate
    // instances of the same class.
    val shimingFragment by lazy {
        MessageBoardListFragment()
    }

    val nimingFragment by lazy {
        MessageBoardListFragment()
    }
}
