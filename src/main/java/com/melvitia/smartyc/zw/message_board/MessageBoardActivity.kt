/*
 * Runs a message board screen with two bottom tabs, which swap between a feed fragment and a
 * personal fragment, and a floating button that opens a dimmed overlay offering anonymous or
 * real-name posting. Each tab click calls switchFragment to hide the current fragment and show the
 * chosen one, then restyles the tab bar. The two isSelected flags let the bounce animation play
 * only when the tab actually changes. Real-name posting reads realName from shared preferences and
 * sends the user to verification when it is empty.
 */
package com.melvitia.smartyc.zw.message_board

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager

import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.invisible
import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.animation_util.additive_animator.AdditiveAnimator
import com.melvitia.smartyc.zw.message_board.data.TucaoPinglunRequest
import com.melvitia.smartyc.zw.verified.activity.VerifiedActivity
import kotlinx.android.synthetic.main.activity_message_board.*

class MessageBoardActivity : AppCompatActivity() {

    var request = TucaoPinglunRequest()

    // Focus is requested before showSoftInput because the input method only opens for a focused
    // view.
    fun showInputPinglu() {

        rl_fasongpinglun.visible()
        //自动出现键盘（获取焦点）
        et_input_pinglun.isFocusable = true
        et_input_pinglun.isFocusableInTouchMode = true
        et_input_pinglun.requestFocus()
        val inputManager=getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(et_input_pinglun,0)
    }

    fun hideInputPinglun(){
        // Invisible rather than gone, so the bar keeps its layout space.
        rl_fasongpinglun.invisible()
        hideORshowInput()
    }

    fun hideORshowInput(){

        // Hides the keyboard through the window token of whichever view holds focus; if nothing
        // has focus, nothing happens.
        val imm=getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if(currentFocus != null && currentFocus.windowToken != null){
            imm.hideSoftInputFromWindow(currentFocus.windowToken,0)
        }
    }

    // The fragment last shown by switchFragment, so the next switch knows which one to hide; null
    // before the first switch.
    var showingFragment : Fragment? = null
    // Lazy, so each fragment is created once and reused on every tab switch.
    val myFragment : MyFragment by lazy { MyFragment() }
    val dongtaiFragment : MessageBoardFragment by lazy { MessageBoardFragment() }//动态碎片
    // Starts true because onCreate shows the feed fragment first.
    var isSelectedDongtai = true
    // fillAfter keeps the view fully transparent once the 1000 ms fade ends; hongquanAnimator
    // fades in over the same time, so the two rings cross-fade.
    val lanquanAnimator  by lazy { AlphaAnimation(1f, 0f).apply {
        duration = 1000
        fillAfter = true
    } }
    val hongquanAnimator by lazy {
        AlphaAnimation(0f, 1f).apply {
            duration = 1000
            fillAfter = true
        }
    }
    val jiahaoAnimator  by lazy {
        // Turns the view 45 degrees about its own centre in 200 ms and holds that angle.
        RotateAnimation(0f, 45f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            fillAfter = true
            duration = 200
        }
    }
    // Built lazily on first use, after setContentView has inflated the views it reads.
    val nimingSendAnimator by lazy {
        AnimatorSet().apply {
            ObjectAnimator.ofFloat(rl_nimeng_send, View.TRANSLATION_Y, rl_nimeng_send.y, rl_nimeng_send.y + 50).setDuration(200)
            playSequentially(ObjectAnimator.ofFloat(rl_nimeng_send, View.ALPHA, 0f, 1f).setDuration(200))
        }
    }

    val shimingSendAnimator by lazy {
        AnimatorSet().apply {
            ObjectAnimator.ofFloat(rl_shiming_send, View.TRANSLATION_Y, rl_nimeng_send.y, rl_nimeng_send.y + 50).setDuration(200)
            playSequentially(ObjectAnimator.ofFloat(rl_shiming_send, View.ALPHA, 0f, 1f).setDuration(200))
        }
    }
    var isSelectedWo = false
    var gzid by PropertyBySharedPref(default = "0")

    val selectedTextColor = "#4672F6"
    val disSelectedTextColor= "#666666"
    val dongtaiSelectedImg = R.drawable.tucao_dongtai2
    val disDongtaiSelectedImg = R.drawable.tucao_dongtai1
    val woSelectedImg = R.drawable.tucao_wo2
    val disWoSelectedImg = R.drawable.tucao_wo1
    // An empty value means no real name is stored; it drives the badge and the real-name posting
    // path.
    var realName by PropertyBySharedPref(default = "")

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragments are made anew below, so none is restored beside them.
        super.onCreate(null)
        setContentView(R.layout.activity_message_board)

        switchFragment(dongtaiFragment)

        iv_dongtai.setOnClickListener(dongtaiListener)
        tv_dongtai.setOnClickListener(dongtaiListener)
        // setOnClickListener replaces any earlier listener, so re-running initSendTuCaoListener on
        // each tap does not stack handlers.
        rl_send_tucao.setOnClickListener {
            showSendTucao()
            initSendTuCaoListener()
        }
        iv_wo.setOnClickListener(woListener)
        tv_wo.setOnClickListener(woListener)
        tv_fasong_pinglun.setOnClickListener {

        }

        // gone removes the badge's layout space entirely.
        if (realName.isNotEmpty()) {
            iv_yishiming.visible()
        }
        else iv_yishiming.gone()

    }

    fun showSendTucao() {
        rl_mengceng.visibility = View.VISIBLE
        // The empty listener makes the overlay clickable, so it consumes taps instead of letting
        // them reach the views beneath.
        rl_mengceng.setOnClickListener {

        }
        rl_send_tucao.visibility = View.INVISIBLE
        iv_lanyuanyuanquan.startAnimation(lanquanAnimator)
        iv_hongyuanyuanquan.startAnimation(hongquanAnimator)
        iv_jiahao.startAnimation(jiahaoAnimator)
        nimingSendAnimator.start()
        shimingSendAnimator.start()
    }

    fun initSendTuCaoListener() {
        rl_send_tucao2.setOnClickListener {
            rl_mengceng.visibility = View.GONE
            rl_send_tucao.visibility = View.VISIBLE
        }
        rl_shiming_send.setOnClickListener {

            // With realName "", the overlay stays open and VerifiedActivity starts with
            // user_verified_key true. With any stored name, the overlay closes and
            // FabuTucaoActivity opens with the real-name title.
            if (realName.isNotEmpty()) {
                rl_mengceng.visibility = View.GONE
                rl_send_tucao.visibility = View.VISIBLE
                val intent = Intent(this, FabuTucaoActivity::class.java)
                intent.putExtras(bundleOf(FabuTucaoActivity.titleTag to "发布实名吐槽"))
                startActivity(intent)
            } else {
                val intent = Intent(this, VerifiedActivity::class.java)
                intent.putExtras(bundleOf("user_verified_key" to true))
                startActivity(intent)
            }
        }

        // Anonymous posting needs no check and always closes the overlay first.
        rl_nimeng_send.setOnClickListener {
            rl_mengceng.visibility = View.GONE
            rl_send_tucao.visibility = View.VISIBLE
            val intent = Intent(this, FabuTucaoActivity::class.java)
            intent.putExtras(bundleOf(FabuTucaoActivity.titleTag to "发布匿名吐槽"))
            startActivity(intent)
        }
    }

    var woListener = View.OnClickListener {
        showWo()
        changeView2Wo()
    }

    fun showWo() {
        //显示我的碎片
        switchFragment(myFragment)
    }

    fun changeView2Wo() {
        tv_wo.setTextColor(Color.parseColor(selectedTextColor))
        iv_wo.setImageResource(woSelectedImg)
        iv_dongtai.setImageResource(disDongtaiSelectedImg)
        tv_dongtai.setTextColor(Color.parseColor(disSelectedTextColor))

        // Bounces the icon to 1.2x for 100 ms, then back to 1.0x for 100 ms, only when coming from
        // the other tab. A repeat tap on the selected tab just reapplies the colours.
        if (!isSelectedWo) {
            AdditiveAnimator.animate(iv_wo).scale(1.2f).setDuration(100).then().scale(1.0f).setDuration(100).start()
        }
        isSelectedWo = true
        isSelectedDongtai = false
    }

    var dongtaiListener = View.OnClickListener {
        showDongtai()
        changeView2Dongtai()
    }

    fun changeView2Dongtai() {
        tv_dongtai.setTextColor(Color.parseColor(selectedTextColor))
        iv_dongtai.setImageResource(dongtaiSelectedImg)
        tv_wo.setTextColor(Color.parseColor(disSelectedTextColor))
        iv_wo.setImageResource(disWoSelectedImg)

        if (!isSelectedDongtai) {
            AdditiveAnimator.animate(iv_dongtai).scale(1.2f).setDuration(100).then().scale(1.0f).setDuration(100).start()
        }
        isSelectedDongtai = true
        isSelectedWo = false
    }

    fun showDongtai() {
        switchFragment(dongtaiFragment)
    }

    // Hides the previous fragment if it is added, then shows the target if it was added before or
    // adds it into R.id.fl. Hide and show keep each fragment's views alive across switches.
    // Example: the first call adds the feed; switching to the personal tab hides the feed and adds
    // the personal fragment; switching back hides it and shows the feed.
    private fun switchFragment(fragment: Fragment) {

        val transaction = supportFragmentManager.beginTransaction()
        showingFragment?.takeIf { it.isAdded }?.let { transaction.hide(it) }
        if (fragment.isAdded) transaction.show(fragment)
        else transaction.add(R.id.fl, fragment)
        // Commits even after the activity's state has been saved, in which case the change may not
        // survive a restore.
        transaction.commitAllowingStateLoss()
        showingFragment = fragment
    }
}
