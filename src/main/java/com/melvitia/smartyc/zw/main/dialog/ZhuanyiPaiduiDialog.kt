/*
 * Shows a queue dialog over VideoAndIMActivity and moves the user from waiting into an IM room. On
 * creation it fetches an IM account and token, logs into the IM service with them and posts the
 * nickname. A successful login starts a 5-second poll of the queue status while the dialog is
 * showing. Each poll updates the count text, and when no one is ahead or online and the room is
 * not paused, polling stops, the dialog closes and the activity enters the room. The close button
 * asks for confirmation first, and every close path stops the poll through dismiss.
 */
package com.melvitia.smartyc.zw.main.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.rx.toMain
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.corelib.http.HandleObserver
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.main.bean.IMtokenANDaccid
import com.melvitia.smartyc.zw.main.bean.LineupRequest
import com.melvitia.smartyc.zw.main.bean.NiceNameRequest
import com.melvitia.smartyc.zw.main.bean.PaiduiData
import com.melvitia.smartyc.zw.main.model.IMtokenANDaccidViewModel
import com.melvitia.smartyc.zw.main.model.PaiDuiViewModel
import com.melvitia.smartyc.zw.main.repository.IMtokenANDaccidRepository
import com.melvitia.smartyc.zw.main.repository.PaiDuiRepository
import com.melvitia.smartyc.zw.vedioservice.VideoAndIMActivity

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import fendeto.atputian.com.zhengwu.utils.storage.SharedPref
import fendeto.atputian.com.zhengwu.utils.storage.UserPreferences

/**
 * 转移正在排队流程
 * */
class ZhuanyiPaiduiDialog(context: Context) : Dialog(context, R.style.MyDialog)  {
    /**
     * Set once in init and used as lifecycle owner, toast context and the target for room entry
     * and finishing.
     */
    var activity: VideoAndIMActivity? = null
    var gravity: Int = Gravity.CENTER
    var nickname: String by PropertyBySharedPref(null, null, null, "")
    /**
     * Holds the pending IM login so its callback can be attached after the login call returns.
     */
    var loginRequest: AbortableFuture<LoginInfo>? = null
    /**
     * The polling subscription; it stays null until IM login succeeds, so every dispose call on it
     * is null-safe.
     */
    var subscribe: Disposable? = null
    var isPaidui: Boolean = false
    init {
        // The cast throws ClassCastException for any other context, so this dialog can only be
        // built from VideoAndIMActivity.
        activity = context as VideoAndIMActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because initView looks up iv_close in it.
        setContentView(R.layout.zhuanyifangjian_dialog)
        initView()
        val window = getWindow()!!
        val params = window.attributes
        // 0 keeps the window's default placement.
        if (gravity != 0) {
            window.setGravity(gravity)
        }
        // Full width, with the height following the content, so the dialog spans the screen
        // horizontally.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setAttributes(params)
        // Touching outside the dialog does not close it, so leaving the queue goes through the
        // close button's confirmation.
        setCanceledOnTouchOutside(false)
    }

    /**
     * Runs once from onCreate, so the whole fetch, login and poll chain starts when the dialog is
     * first created.
     */
    fun initView() {
        getIMinfo()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // Type 0 selects the "leave queue" wording and skips opening the web page.
            showTipsDialog(0)
        }
    }

    /**
     * Builds a fresh view model, requests the IM credentials and observes the result against the
     * activity's lifecycle; the observer stays attached, so every new value repeats the login and
     * the nickname post.
     */
    fun getIMinfo(){
        val iMtokenANDaccidViewModel=IMtokenANDaccidViewModel(IMtokenANDaccidRepository())
        iMtokenANDaccidViewModel.getIMtokenAndAccid()
        iMtokenANDaccidViewModel.tokenAndAccidData.observe(activity!!, object : HandleObserver<IMtokenANDaccid>() {
            override fun onChanged(t: IMtokenANDaccid?) {
                // A null value throws here; accid and token go into static fields on
                // VideoAndIMActivity, so they are shared across instances.
                VideoAndIMActivity.accid = t!!.accId
                VideoAndIMActivity.token = t.token
                //初始化IM
                loginIM(t.accId, t.token)
                // 从缓存取接口实例，没有则创建并缓存
                val zwApi = synchronized(ApiService.retrofitServiceCache) {
                    // The lookup and the insert share one lock, so two callers cannot both create
                    // and store a ZwApi; later calls reuse the cached instance.
                    if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                        val api = ApiService.retrofit.create(ZwApi::class.java)
                        ApiService.retrofitServiceCache[ZwApi::class.java.name] = api
                        api
                    } else {
                        ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
                    }
                }
                // The response and any error are ignored; this call only informs the server of the
                // stored nickname.
                zwApi.nickName(NiceNameRequest(nickname))
                        .toMain(Schedulers.io())
                        .subscribe({ }, {}, {})
            }
            override fun onError(error: Throwable) {
                super.onError(error)
            }
        })
    }

    fun loginIM(account: String?, token: String?) {
        // 登录
        val info = LoginInfo(account, token)
        // Login is asynchronous; the result arrives only through the callback set below.
        loginRequest = NIMClient.getService(AuthService::class.java).login(info)
        loginRequest!!.setCallback(object : RequestCallback<LoginInfo> {
            override fun onSuccess(param: LoginInfo) {
                // A null account or token is saved as an empty string.
                SharedPref.account = account ?: ""
                SharedPref.token = token ?: ""
                // 开启网络通话来电提醒
                NIMClient.toggleNotification(true)
                // 更新配置
                NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig())
                // Polls the queue at once, then every 5 seconds, and only after IM login succeeds
                // while the dialog is still open. Each tick builds a new view model and observer.
                if (!isShowing) return
                subscribe = Observable.interval(0,5, TimeUnit.SECONDS).toMain(Schedulers.newThread())
                        .subscribe{
                          paidui()
                        }
            }

            override fun onFailed(code: Int) {
                // Codes 302 and 404 get the wrong-credentials message; any other failure code is
                // shown as a number.
                if (code == 302 || code == 404) {
                    Toast.makeText(activity, "账号或密码错误", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(activity, "登录失败: $code", Toast.LENGTH_SHORT).show()
                }
            }
            override fun onException(exception: Throwable) {
                Toast.makeText(activity, "登录失败: ${exception.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Each call builds a new view model and request from the activity's chatRoomType and
     * governmentId, so every tick sends an independent query.
     */
    fun paidui(){
        val paiDuiViewModel=PaiDuiViewModel(PaiDuiRepository())
        val lineupRequest=LineupRequest(activity?.chatRoomType)
        lineupRequest.governmentId=activity?.governmentId
        paiDuiViewModel.getPaiduiInfo(lineupRequest)
        paiDuiViewModel.paiduiData.observe(activity!!,object : HandleObserver<PaiduiData>() {
            override fun onChanged(t: PaiduiData?) {
                // One answer per tick: the observer goes with it, so ticks don't pile them up.
                paiDuiViewModel.paiduiData.removeObserver(this)
                Log.d("ConsultationDialog",t.toString())
                // A null response or a missing lineStatus leaves the tip text unchanged and cannot
                // trigger room entry.
                val lineStatus=t?.lineStatus
                if(lineStatus!=null){
                    // A count of 0 is shown as 1, so the user never sees zero people queued.
                    var frontLineNums=lineStatus.frontLineNums.toString()+""
                    if(lineStatus.frontLineNums==0){
                        frontLineNums=1.toString()+""
                    }
                    // The count starts after the two-character prefix; for 12 people the tips are
                    // "排队12人", spanEnd is 4, and the span colours characters 2 to 3, that is the
                    // digits.
                    val spanEnd=frontLineNums.length+2
                    val tips="排队"+frontLineNums+"人"
                    val spannable = SpannableString(tips)
                    spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FF3D00")), 2, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    findViewById<TextView>(R.id.tv_consultation_tips).text=spannable
                    // Entry needs an empty queue, no one online and a paused flag of exactly "N";
                    // a null chatroom or any other flag keeps polling.
                    if(lineStatus.frontLineNums==0 && lineStatus.onlineNums==0){
                        if("N"==t?.chatroom?.paused){
                            subscribe?.dispose()
                            dismiss()
                            joinIM(t?.chatroom?.imId)
                        }
                    }
                }
            }
            // Any error ends polling and closes both this dialog and the activity, not only this
            // dialog.
            override fun onError(error: Throwable) {
                super.onError(error)
                subscribe?.dispose()
                dismiss()
                if(activity!=null){
                    activity!!.finish()
                }
            }
        })
    }

    /**
     * Stores the room id, then registers the activity's observers, then calls enterRoom, in that
     * order; each step is skipped when activity is null.
     */
    fun joinIM(roomid:String?) {
        if(activity!=null){
            activity!!.roomId=roomid
        }
        //注册相关监听
        if(activity!=null){
            activity!!.registerMainObservers(true)
        }
        //进入IM
        if(activity!=null){
            activity!!.enterRoom()
        }
    }

    fun showTipsDialog(type: Int?) {
        val message: String
        val buttonText: String
        // Null and any non-zero type get the "switch to assistant" wording; only 0 gets the "leave
        // queue" wording.
        if (type == null || type != 0) {
            message = "正在排队，是否切换到智能客服？"
            buttonText = "切换"
        } else {
            message = "正在排队，是否退出队列？"
            buttonText = "退出"
        }
        val builder = AlertDialog.Builder(activity as Context)
        builder.setTitle("提示")
        builder.setMessage(message)
        builder.setPositiveButton(buttonText, DialogInterface.OnClickListener { dialog, which ->
            if (type != null && type == 1) {
                if(activity!=null){
                    val context = activity as Context
                    val bundle = bundleOf("url_key" to
                            "https://cvd.xiaoduoai.com/c/?src=2119&key=YOUR_XIAODUO_KEY&channel_id=2020&back=true")
                    val intent = Intent(context, WebViewActivity::class.java)
                    if (bundle != null) {
                        intent.putExtras(bundle)
                    }
                    context.startActivity(intent)
                }
            }
            subscribe?.dispose()
            dismiss()
            dialog.dismiss()
            if(activity!=null){
                activity!!.finish()
            }
        })
        builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        builder.create().show()
    }

    /**
     * Disposal happens here, so any close, including room entry and errors, stops the poll; the
     * explicit dispose calls before dismiss make no difference.
     */
    override fun dismiss() {
        super.dismiss()
        subscribe?.dispose()
    }
}
