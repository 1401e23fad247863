/*
 * Shows a two-mode rating screen for a chat room: reward mode counts red flowers and slap mode
 * counts slaps. The two tab layouts set isDashang and swap which tab is highlighted and which star
 * bar, caption and content box are shown. Both star bars write the one shared stars field. submit
 * copies the room id, the typed content and the current mode's score into the reused request, then
 * posts it through the cached ZwApi service.
 */
package com.melvitia.smartyc.zw.encourager_dislike

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.os.invisible
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.encourager_dislike.stars.ProperRatingBar
import com.melvitia.smartyc.zw.encourager_dislike.stars.RatingListener
import com.melvitia.smartyc.zw.http.ZwApi
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class RewardAndFuckActivity : AppCompatActivity() {

    val titleColorSelect = "#333333"
    val titleColorDisSelect = "#999999"
    val rewardImgSelect = R.drawable.pingjia_shang2
    val rewardImgDisSelect = R.drawable.pingjia_shang1
    val fuckImgSelect = R.drawable.pingjia_fa2
    val fuckImgDisSelect = R.drawable.pingjia_fa1
    /**
     * Shared by both star bars and starting at 1. A pick on either bar overwrites it, and
     * switching modes does not reset it. For example, picking 4 in reward mode and then submitting
     * in slap mode without a new pick sends dlScore "4".
     */
    var stars = 1

    /**
     * True means reward mode. This matches the showView2Reward call that onCreate makes first.
     */
    var isDashang = true

    /**
     * One instance serves every submit from this screen, so fields set by an earlier submit stay
     * on it.
     */
    var request = PingjiaRequest()

    /**
     * Filled from the launching intent. It is null when the extra is missing, and in that case
     * chatroomId is sent as null.
     */
    var roomId: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_fuck)
        // Callers must put the room id under the companion key roomid.
        roomId = intent.getStringExtra(roomid)
        // Must run after setContentView, because it looks its views up with findViewById.
        showView2Reward()
        val close = findViewById<ImageView>(R.id.iv_close)
        close.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                finish()
            }

        })
        val submit = findViewById<TextView>(R.id.tv_submit)
        submit.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                submit()
            }


        })
        val rewardLayout = findViewById<LinearLayout>(R.id.ll_reward)
        rewardLayout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                isDashang = true
                showView2Reward()
            }

        })
        val fuckLayout = findViewById<LinearLayout>(R.id.ll_fuck)
        fuckLayout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                isDashang = false
                showView2Fuck()
            }


        })
        val rewardBar = findViewById<ProperRatingBar>(R.id.stars_reward)
        rewardBar.setListener(object : RatingListener {


            override fun onRatePicked(ratingBar: ProperRatingBar?) {
                // The listener assumes a non-null bar. A rating of 3 makes the caption read
                // "服务太棒了！我要送3朵小红花！".
                findViewById<TextView>(R.id.tv_goold).text = "服务太棒了！我要送" + ratingBar!!.rating + "朵小红花！"
                stars = ratingBar.rating
            }


        })
        val fuckBar = findViewById<ProperRatingBar>(R.id.stars_fuck)
        fuckBar.setListener(object : RatingListener {


            override fun onRatePicked(ratingBar: ProperRatingBar?) {
                findViewById<TextView>(R.id.tv_nogood).text = "服务太糟糕了！我要打" + ratingBar!!.rating + "个巴掌！"
                // Same handling as the reward bar, but it writes the slap caption. Both bars store
                // into the same stars field.
                stars = ratingBar.rating
            }


        })
    }

    fun submit() {
        // Content is read in either mode, although its box is only visible in slap mode. Empty
        // text leaves any content set by an earlier submit.
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_fuck_content)?.text?.toString()))
            request.content = findViewById<EditText>(R.id.et_fuck_content)?.text?.toString()
        request.chatroomId = roomId
        // The type is always the fixed value "im".
        request.type = "im"
        // Reward (打赏) mode writes dsScore and slap (打脸) mode writes dlScore. Neither field is
        // cleared between submits on the same request.
        if (isDashang) {
            request.dsScore = stars.toString()
        } else {
            request.dlScore = stars.toString()
        }
        // Reuse the cached Retrofit service, creating and caching it on first use
        val api = synchronized(ApiService.retrofitServiceCache) {
            // The cache is keyed by the ZwApi class name, and the cast on the else branch relies
            // on only a ZwApi being stored under that key.
            if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                val service = ApiService.retrofit.create(ZwApi::class.java)
                ApiService.retrofitServiceCache[ZwApi::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
            }
        }
        // A value or a completion closes the screen and shows the success toast once. An error only
        // shows the failure toast and leaves the screen open.
        api.pingjia(request).toMain(Schedulers.io())
            .compose(HttpResultHandle.handle()).subscribe(Consumer {
                finish()
                Toast.makeText(this, "评价成功", Toast.LENGTH_LONG).show()
            }, Consumer { Toast.makeText(this, "评价失败", Toast.LENGTH_LONG).show() }, Action {
                // After a value has already closed the screen, isFinishing is true, so completion
                // does nothing more.
                if (!isFinishing) {
                    finish()
                    Toast.makeText(this, "评价成功", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Mirrors showView2Fuck over the same views with opposite states. A view added to one method
     * needs its counterpart in the other.
     */
    fun showView2Reward() {
        findViewById<ImageView>(R.id.iv_fuck).setImageResource(fuckImgDisSelect)
        findViewById<ImageView>(R.id.iv_reward).setImageResource(rewardImgSelect)
        findViewById<TextView>(R.id.tv_reward).setTextColor(Color.parseColor(titleColorSelect))
        findViewById<TextView>(R.id.tv_fuck).setTextColor(Color.parseColor(titleColorDisSelect))
        findViewById<TextView>(R.id.tv_goold).visible()
        findViewById<ProperRatingBar>(R.id.stars_reward).visible()
        findViewById<RelativeLayout>(R.id.rl_funk_content).invisible()
        findViewById<TextView>(R.id.tv_nogood).invisible()
        findViewById<ProperRatingBar>(R.id.stars_fuck).invisible()
    }

    /**
     * Shows the slap stars, the slap caption and the content box, and hides the reward caption and
     * reward stars.
     */
    fun showView2Fuck() {
        findViewById<ImageView>(R.id.iv_fuck).setImageResource(fuckImgSelect)
        findViewById<ImageView>(R.id.iv_reward).setImageResource(rewardImgDisSelect)
        findViewById<TextView>(R.id.tv_reward).setTextColor(Color.parseColor(titleColorDisSelect))
        findViewById<TextView>(R.id.tv_fuck).setTextColor(Color.parseColor(titleColorSelect))
        findViewById<TextView>(R.id.tv_goold).invisible()
        findViewById<ProperRatingBar>(R.id.stars_reward).invisible()
        findViewById<RelativeLayout>(R.id.rl_funk_content).visible()
        findViewById<TextView>(R.id.tv_nogood).visible()
        findViewById<ProperRatingBar>(R.id.stars_fuck).visible()
    }

    companion object {
        /**
         * Intent extra key that onCreate reads to get roomId.
         */
        val roomid = "roomid"
    }
}
