package com.melvitia.smartyc.zw.verified.activity

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.ext.errorDialog
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.verified.bean.UserVerifiedRequest
import com.melvitia.smartyc.zw.verified.model.VerifiedViewModel
import com.melvitia.smartyc.zw.verified.repository.IVerifiedRepository
import com.melvitia.smartyc.zw.verified.repository.VerifiedRepository
import com.melvitia.smartyc.zw.web.Verified
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_verified.*

/**
 * 实名认证
 *
 * With user_verified_key true it verifies the logged-in user: the details are saved
 * (api/ocr/mine), kept as realName and posted on RxBus 4. Otherwise it checks the person of a
 * business (id_card_key, name_key, user_item_id_key, bus_pro_id_key) and returns RESULT_OK when
 * the check passes. The face check (veriface) is not part of this screen yet.
 */
class VerifiedActivity : BaseActivity() {

    companion object {
        const val USER_VERIFIED_KEY = "user_verified_key"
        const val ID_CARD_KEY = "id_card_key"
        const val NAME_KEY = "name_key"
        const val USER_ITEM_ID_KEY = "user_item_id_key"
        const val FROM_TYPE_KEY = "from_type_key"
        const val BUS_PRO_ID_KEY = "bus_pro_id_key"
    }

    private val verifiedViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IVerifiedRepository::class.java, VerifiedRepository()))
            .get(VerifiedViewModel::class.java)
    }

    private val userVerified by lazy { intent.getBooleanExtra(USER_VERIFIED_KEY, false) }
    private val userItemId by lazy { intent.getStringExtra(USER_ITEM_ID_KEY) }
    private val busProId by lazy { intent.getStringExtra(BUS_PRO_ID_KEY) }

    private var realName by PropertyBySharedPref(default = "")

    /** The details last sent by userVerified. */
    private var userVerifiedRequest: UserVerifiedRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verified)
        title = getString(R.string.zw_verified_title)

        verified_name_et.setText(intent.getStringExtra(NAME_KEY).orEmpty())
        verified_id_card_et.setText(intent.getStringExtra(ID_CARD_KEY).orEmpty())

        verifiedViewModel.userVerifiedData.observe(this, object : ProgressStatusObserver<Any>() {
            override fun onChanged(t: Any?) {
                t ?: return
                val request = userVerifiedRequest ?: return
                realName = request.realName.orEmpty()
                // gz MainActivity copies the details into the login data
                RxBus.post(Message(4, request))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        verifiedViewModel.verifiedInputData.observe(this, object : ProgressStatusObserver<Verified>() {
            override fun onChanged(t: Verified?) {
                t ?: return
                if (t.result) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    "实名核验未通过".errorDialog(this@VerifiedActivity)
                }
            }
        })

        addToCompositeDisposable(RxView.clicks(verified_submit_button)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val name = verified_name_et.text.toString().trim()
                val idCard = verified_id_card_et.text.toString().trim()
                if (name.isEmpty() || idCard.isEmpty()) {
                    "请输入姓名和身份证号".errorDialog(this)
                } else if (userVerified) {
                    val request = UserVerifiedRequest(realName = name, certNo = idCard)
                    userVerifiedRequest = request
                    verifiedViewModel.userVerified(emptyList(), request)
                } else {
                    verifiedViewModel.verifiedInput(name, idCard, userItemId, busProId)
                }
            })
    }
}
