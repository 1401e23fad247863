/*
 * Runs as a chain of LiveData callbacks. Submit checks the two fields, then either asks for a
 * token directly (own account) or first opens a server record and asks for the token from that
 * record's observer. The token observer configures VerifaceApi and starts the ID-card activity,
 * whose answer comes back in onActivityResult under request code 1. A passing result then either
 * saves the user's details or updates the business record. The fields name, idCard and verified
 * carry state between these steps.
 */
package com.melvitia.smartyc.zw.verified.activity

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.ext.errorDialog
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.YHT_API_KEY
import com.melvitia.smartyc.zw.YHT_API_SECRET
import com.melvitia.smartyc.zw.verified.bean.UserVerifiedRequest
import com.melvitia.smartyc.zw.verified.model.VerifiedViewModel
import com.melvitia.smartyc.zw.verified.repository.IVerifiedRepository
import com.melvitia.smartyc.zw.verified.repository.VerifiedRepository
import com.melvitia.smartyc.zw.web.Verified
import com.talrirel.common.veriface.IdCardActivityVeriface
import com.talrirel.common.veriface.VerifaceApi
import com.talrirel.common.veriface.VerifaceBaseActivity
import com.talrirel.common.veriface.network.HttpUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_verified.*

/**
 * 实名认证
 *
 * The name and id number typed (or handed in as name_key, id_card_key) are checked by the veriface
 * module (ID card and face) with a token from VerifiedApi. With user_verified_key true it verifies
 * the logged-in user: after a match the details are saved (api/ocr/mine), kept as realName and
 * posted on RxBus 4. Otherwise it checks the person of a business (user_item_id_key,
 * bus_pro_id_key): the check is opened with api/ocr/input (its notifyId goes to veriface) and its
 * result recorded with api/ocr/update. RESULT_OK is returned once the server has the result.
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

    // The factory is given this VerifiedRepository for IVerifiedRepository, so the view model
    // works through it; lazy postpones creation until onCreate first uses it.
    private val verifiedViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IVerifiedRepository::class.java, VerifiedRepository()))
            .get(VerifiedViewModel::class.java)
    }

    // Read once from the launching intent; a missing extra means a business check.
    private val userVerified by lazy { intent.getBooleanExtra(USER_VERIFIED_KEY, false) }
    private val userItemId by lazy { intent.getStringExtra(USER_ITEM_ID_KEY) }
    private val busProId by lazy { intent.getStringExtra(BUS_PRO_ID_KEY) }
    // Defaults to 0 when the launcher passed none; it is used only when the update record is
    // built.
    private val fromType by lazy { intent.getIntExtra(FROM_TYPE_KEY, 0) }

    // Stored through PropertyBySharedPref, so the saved real name outlives this activity.
    private var realName by PropertyBySharedPref(default = "")

    /** The details last sent by userVerified. */
    private var userVerifiedRequest: UserVerifiedRequest? = null

    /** The name and id number being checked, and the server's record of a business check. */
    private var name = ""
    private var idCard = ""
    private var verified: Verified? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verified)
        title = getString(R.string.zw_verified_title)

        // A null extra becomes an empty field rather than the text null.
        verified_name_et.setText(intent.getStringExtra(NAME_KEY).orEmpty())
        verified_id_card_et.setText(intent.getStringExtra(ID_CARD_KEY).orEmpty())

        verifiedViewModel.userVerifiedData.observe(this, object : ProgressStatusObserver<Any>() {
            override fun onChanged(t: Any?) {
                t ?: return
                // The value is acted on only when this screen recorded a request; otherwise it is
                // ignored.
                val request = userVerifiedRequest ?: return
                realName = request.realName.orEmpty()
                // gz MainActivity copies the details into the login data
                RxBus.post(Message(4, request))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // The record is kept so that its notifyId can go to VerifaceApi and so that it can later
        // be copied into the update.
        verifiedViewModel.verifiedInputData.observe(this, object : ProgressStatusObserver<Verified>() {
            override fun onChanged(t: Verified?) {
                t ?: return
                verified = t
                // The token is requested only after the record exists, so notifyId is already
                // known when the token arrives.
                verifiedViewModel.getToken()
            }
        })
        verifiedViewModel.tokenData.observe(this, object : ProgressStatusObserver<String>() {
            override fun onChanged(t: String?) {
                t ?: return
                VerifaceApi.init(YHT_API_KEY, YHT_API_SECRET)
                // On the own-account path no record exists, so notifyId falls back to -1.
                VerifaceApi.setToken(t, verified?.notifyId ?: "-1")
                HttpUtils.setDomain(Setting.verifaceDomain)
                // Its answer returns through onActivityResult with request code 1.
                IdCardActivityVeriface.startIdCardActForResult(this@VerifiedActivity)
            }
        })
        verifiedViewModel.updateData.observe(this, object : ProgressStatusObserver<Any>() {
            override fun onChanged(t: Any?) {
                t ?: return
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        // throttleFirst drops further taps within one second, so a single press starts one request
        // chain.
        addToCompositeDisposable(RxView.clicks(verified_submit_button)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                name = verified_name_et.text.toString().trim()
                idCard = verified_id_card_et.text.toString().trim()
                // Both fields are trimmed first, so input made only of whitespace counts as empty
                // and shows an error dialog.
                if (name.isEmpty() || idCard.isEmpty()) {
                    "请输入姓名和身份证号".errorDialog(this)
                } else if (userVerified) {
                    verifiedViewModel.getToken()
                } else {
                    verifiedViewModel.verifiedInput(name, idCard, userItemId, busProId)
                }
            })
    }

    /** IdCardActivityVeriface answers under request code 1. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of any other request are left to super.
        if (requestCode != 1) return
        when (resultCode) {
            // Only an explicit true counts as a pass; a missing intent or a missing extra takes
            // the failure branch and shows the error dialog.
            VerifaceBaseActivity.RESULT_CODE_COMPLETE -> if (data?.getBooleanExtra("result", false) == true) {
                if (userVerified) {
                    // Built from the name and id number captured at submit, then kept so the
                    // userVerifiedData observer can save and post it.
                    val request = UserVerifiedRequest(realName = name, certNo = idCard)
                    userVerifiedRequest = request
                    // An empty image list makes the repository skip the upload and go straight to
                    // the save.
                    verifiedViewModel.userVerified(emptyList(), request)
                } else {
                    // The stored record is copied with result true, the veriface id as text (-1
                    // when absent) and fromType; for example, an id extra of 57 becomes ocrId
                    // "57".
                    verifiedViewModel.verifiedUpdate(verified!!.copy(result = true, ocrId = data.getIntExtra("id", -1).toString(), fromType = fromType))
                }
            } else {
                "实名核验未通过".errorDialog(this)
            }
            // An expired token only shows a dialog, and submitting again fetches a new one; any
            // other result code is ignored.
            VerifaceBaseActivity.RESULT_CODE_TOEKN_INVALID -> "核验凭证已失效，请重新认证".errorDialog(this)
        }
    }
}
