/*
 * Runs a consultation queue in a dialog: on creation it fetches IM credentials, logs into the NIM
 * IM service with them and, on success, polls the queue status every five seconds. getIMinfo feeds
 * loginIM, whose success starts the interval that calls paidui. paidui shows how many people are
 * ahead and, once nobody is ahead or online and the room is not paused, stops polling, dismisses
 * and hands the room id to joinIM, which asks for permissions before opening VideoAndIMActivity.
 * The shared subscribe handle is disposed by dismiss, by the confirmation dialog and by failures.
 * The constructor needs an AppCompatActivity, which later serves as lifecycle owner.
 */
package com.melvitia.smartyc.zw.main.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.bundleOf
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
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import fendeto.atputian.com.zhengwu.utils.storage.SharedPref
import fendeto.atputian.com.zhengwu.utils.storage.UserPreferences

class ConsultationDialog : Dialog {
    /**
     * Gravity applied to the window in onCreate; 0 leaves the window's default, and the
     * constructor sets CENTER.
     */
    var gravity: Int = 0
    /**
     * Handle to the polling interval; disposing it stops the five-second status requests.
     */
    var subscribe: Disposable? = null
    var loginRequest: AbortableFuture<LoginInfo>? = null
    /**
     * Set true in onCreate; while true, closing or switching to the web service first asks for
     * confirmation through showTipsDialog.
     */
    var isPaidui: Boolean = false
    /**
     * Stored through PropertyBySharedPref with an empty default, and uploaded to the nickName
     * endpoint after credentials arrive.
     */
    var nickname: String by PropertyBySharedPref(default = "")
    var context: AppCompatActivity? = null
    var governmentId: String = ""

    /**
     * Only the first vararg value is kept; with none, governmentId stays empty and paidui asks for
     * the FL_ACTIVE queue. A context that is not an AppCompatActivity makes the cast throw.
     */
    constructor(context: Context, vararg governmentId: String) : super(context, R.style.MyDialog) {
        if (governmentId.isNotEmpty())
            this.governmentId = governmentId[0]

        gravity = Gravity.CENTER
        this.context = context as AppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.consultation_dialog_1)
        initView()
        // The attributes are changed on a copy and assigned back so the window applies the
        // full-width, wrap-height size.
        val window = window!!
        val params = window.attributes
        if (gravity != 0)
            window.setGravity(gravity)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        // Outside touches don't cancel, so the dialog only closes through the close icon, the
        // confirmation dialog or joining the room.
        setCanceledOnTouchOutside(false)
        isPaidui = true
        // Queueing starts as soon as the dialog is created, without pressing the join button.
        getIMinfo()
    }

    fun initView() {
        // Queueing starts after the IM login; the join button, offered again after a failure,
        // queues once more
        findViewById<TextView>(R.id.tv_consultation_join).setOnClickListener {
            // Disabled so repeated taps don't start more logins; onException and the polling
            // onError enable it again.
            it.isEnabled = false
            (it as TextView).setText(R.string.zw_queue_waiting)
            findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
            getIMinfo()
        }
        findViewById<TextView>(R.id.tv_consultation_lijizixun).setOnClickListener {
            if (isPaidui) {
                showTipsDialog(1)
            } else {
                // Reached only when isPaidui is false: the web customer service opens directly and
                // the dialog closes.
                context?.let {
                    val bundle = bundleOf("url_key" to "https://cvd.xiaoduoai.com/c?src=2119&key=YOUR_XIAODUO_KEY_1&channel_id=3201")
                    val intent = Intent(it, ZwWebViewActivity::class.java)
                    if (bundle != null) {
                        intent.putExtras(bundle)
                    }
                    it.startActivity(intent)
                }
                dismiss()
            }
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            if (isPaidui)
                showTipsDialog(0)
            else
                dismiss()
        }
    }

    fun getIMinfo() {
        // A new view model is built on each call; its LiveData is observed with the activity as
        // owner, so delivery follows the activity's lifecycle rather than the dialog's.
        val iMtokenANDaccidViewModel: IMtokenANDaccidViewModel = IMtokenANDaccidViewModel(IMtokenANDaccidRepository())
        iMtokenANDaccidViewModel.getIMtokenAndAccid()
        iMtokenANDaccidViewModel.tokenAndAccidData.observe(context as FragmentActivity, object : HandleObserver<IMtokenANDaccid>() {
            override fun onChanged(t: IMtokenANDaccid?) {
                // t!! throws if null data is delivered; the credentials are kept on
                // VideoAndIMActivity's static fields as well as used for login.
                VideoAndIMActivity.accid = t!!.accId
                VideoAndIMActivity.token = t.token
                loginIM(t.accId, t.token)
                // Reuse the cached Retrofit service, creating it on first use
                val zwApi = synchronized(ApiService.retrofitServiceCache) {
                    if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                        val service = ApiService.retrofit.create(ZwApi::class.java)
                        ApiService.retrofitServiceCache[ZwApi::class.java.name] = service
                        service
                    } else {
                        ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
                    }
                }
                // The nickname upload runs on the io scheduler with empty handlers, so its result
                // and errors are ignored.
                zwApi.nickName(NiceNameRequest(nickname))
                    .toMain(Schedulers.io())
                    .subscribe({}, {}, {})
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                // A credential failure only hides the progress bar and logs the message.
                val progressBar = findViewById<ProgressBar>(R.id.progressbar)
                progressBar.visibility = View.GONE
                Log.d("ConsultationDialog", error.message.toString())
            }

        })
    }

    fun loginIM(accID: String?, token: String?) {
        val info = LoginInfo(accID, token)
        loginRequest = NIMClient.getService(AuthService::class.java)
            .login(info)
        loginRequest!!.setCallback(object : RequestCallback<LoginInfo> {
            override fun onSuccess(param: LoginInfo) {
                // Null credentials are saved as empty strings.
                SharedPref.account = accID ?: ""
                SharedPref.token = token ?: ""
                NIMClient.toggleNotification(true)
                NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig())
                // A dialog closed while the login was pending starts no polling.
                if (!isShowing) return
                // Poll the queue status every 5 seconds
                subscribe = Observable.interval(0, 5, TimeUnit.SECONDS)
                    .toMain(Schedulers.newThread())
                    .subscribe {
                        paidui()
                    }
            }

            override fun onFailed(code: Int) {
                // Codes 302 and 404 show a wrong-account-or-password toast, others show the code;
                // in both cases no polling starts.
                if (code == 302 || code == 404) {
                    Toast.makeText(context, "账号或密码错误", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "登录失败: $code", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onException(exception: Throwable) {
                // Resets the dialog for a retry: progress hidden, join text restored, button
                // enabled, and any polling disposed.
                Log.d("ConsultationDialog", exception.message.toString())
                val progressBar = findViewById<ProgressBar>(R.id.progressbar)
                progressBar.visibility = View.GONE
                findViewById<TextView>(R.id.tv_consultation_join).text = "进入排队"
                findViewById<TextView>(R.id.tv_consultation_join).isEnabled = true
                subscribe?.dispose()
            }
        })
    }

    fun paidui() {

        // Every tick builds a fresh view model and request, so each poll observes its own
        // LiveData.
        val paiDuiViewModel = PaiDuiViewModel(PaiDuiRepository())
        val request = LineupRequest("FL_ACTIVE");
        // With a governmentId the request is switched to the 1V1_ACTIVE type and carries that id.
        if (!TextUtils.isEmpty(governmentId)){
            request.run {
                this.governmentId = this@ConsultationDialog.governmentId
                this.type = "1V1_ACTIVE"
            }
        }
        paiDuiViewModel.getPaiduiInfo(request)
        paiDuiViewModel.paiduiData.observe(context as AppCompatActivity, object : HandleObserver<PaiduiData>() {
            override fun onChanged(t: PaiduiData?) {
                // One answer per tick: the observer goes with it, so ticks don't pile them up.
                paiDuiViewModel.paiduiData.removeObserver(this)
                Log.d("ConsultationDialog", t.toString())
                var count: String? = null
                t?.lineStatus?.let {
                    count = (
                            (if (it.frontLineNums == 0) 1 else it.frontLineNums).toString() + "")
                    val spanStr = SpannableString("您前面还有$count" + "人")
                    // Index 5 is the length of the 5-character prefix, so only the count is
                    // coloured: for "3" the span covers 5 to 6.
                    spanStr.setSpan(
                        ForegroundColorSpan(Color.parseColor("#F3981B")),
                        5,
                        5 + count!!.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.tv_consultation_tips).text = spanStr
                    // Nobody ahead and nobody online: enter the chat room once it is not paused
                    if (it.frontLineNums == 0 && it.onlineNums == 0) {
                        val chatroom = t?.chatroom
                        val paused = chatroom?.paused
                        if ("N" == paused) {
                            // Polling stops before dismiss; dismiss disposes again, which has no
                            // further effect on a disposed handle.
                            subscribe?.dispose()
                            dismiss()
                            // count is reused to carry the chat room's imId to joinIM.
                            count = t!!.chatroom?.imId
                            joinIM(count)
                        }
                    }
                }
            }

            // Same reset as a login exception: the user can press join to queue again.
            override fun onError(error: Throwable) {
                super.onError(error)
                Log.d("ConsultationDialog", error.message.toString())
                val progressBar = findViewById<ProgressBar>(R.id.progressbar)
                progressBar.visibility = View.GONE
                findViewById<TextView>(R.id.tv_consultation_join).text = "进入排队"
                findViewById<TextView>(R.id.tv_consultation_join).isEnabled = true
                subscribe?.dispose()
            }

        })
    }

    @SuppressLint("CheckResult")
    fun joinIM(number: String?) {
        val rxPermissions =
            RxPermissions(context as AppCompatActivity)

        // RxPermissions emits a single boolean for the combined request, true only when all four
        // permissions are granted.
        rxPermissions
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.RECORD_AUDIO
            )
            .subscribe { granted: Boolean ->
                if (granted) {
                    val intent = Intent()
                    // The number extra carries the chat room imId taken from the queue response.
                    intent.putExtra("number", number)
                    intent.setClass(context!!, VideoAndIMActivity::class.java)
                    context!!.startActivity(intent)
                } else {
                    // The dialog is already dismissed here, so a denial ends the flow with only
                    // this toast.
                    Toast.makeText(context, "没有权限无法进入", Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Type 0 asks to leave the queue; any other value, null included, asks to switch to the
     * intelligent customer service.
     */
    fun showTipsDialog(type: Int?) {
        val message: String
        val button: String
        if (type != null && type == 0) {
            message = "正在排队，是否退出队列？"
            button = "退出"
        } else {
            message = "正在排队，是否切换到智能客服？"
            button = "切换"
        }
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("提示")
        builder.setMessage(message)
        builder.setPositiveButton(button
        ) { dialog, which ->
            if (type!= null&&type ==1) {
                val activity = context!!
                val bundle = bundleOf("url_key" to "https://cvd.xiaoduoai.com/c/?src=2119&key=YOUR_XIAODUO_KEY_2&channel_id=2020&back=true")
                val intent = Intent(activity, WebViewActivity::class.java)
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
                activity.startActivity(intent)
            }
            // Confirming always stops polling and closes both this dialog and the alert.
            subscribe?.dispose()
            dismiss()
            dialog.dismiss()
        }
        builder.setNegativeButton("取消") { dialog, which ->
            dialog.dismiss()
            // Cancelling keeps the queue running and clears VideoAndIMActivity.question.
            VideoAndIMActivity.question = ""
        }

        builder.create().show()
    }

    /**
     * Every path that dismisses the dialog also stops the polling interval.
     */
    override fun dismiss() {
        super.dismiss()
        subscribe?.dispose()
    }
}
