/*
 * Drives the real-name verification screen end to end under Robolectric against the test backend.
 * Each test starts VerifiedActivity with intent extras, submits, and walks the ID-card and
 * face-check screens that the submit opens through scanAndCheck. A run counts as a success only
 * when the screen finishes with RESULT_OK and the backend fake, LoginLiveData and RxBus show the
 * result. The web-hook test first removes the server's token, so its first attempt takes the
 * token-invalid branch before a clean retry.
 */
package com.melvitia.smartyc.zw.verified

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.BackendTest
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.verified.activity.VerifiedActivity
import com.melvitia.smartyc.zw.verified.bean.UserVerifiedRequest
import com.talrirel.common.veriface.IdCardActivityVeriface
import com.talrirel.common.veriface.click
import com.talrirel.common.veriface.scanAndCheck
import com.talrirel.common.veriface.started
import com.talrirel.common.veriface.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VerifiedTest : BackendTest() {
    /** The screen as a gate or the web hook starts it. */
    private fun verifiedScreen(vararg extras: Pair<String, Any>): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VerifiedActivity::class.java)
        // Only Boolean, Int and String extras are handled; any other value type reaches the String
        // cast and throws ClassCastException.
        extras.forEach { (k, v) -> when (v) { is Boolean -> intent.putExtra(k, v); is Int -> intent.putExtra(k, v); else -> intent.putExtra(k, v as String) } }
        // setup() runs create, start and resume, so the returned activity already has its views
        // bound and its click listeners set.
        return Robolectric.buildActivity(VerifiedActivity::class.java, intent).setup().get()
    }

    /** From the My tab / account security gate: the logged-in user's name is checked, saved and posted on RxBus 4. */
    @Test
    fun verifiesTheUser() {
        // Login state is set before the screen is built; the later check on LoginLiveData.realName
        // shows that the screen writes back into this same shared object.
        LoginLiveData.isLogin = true
        LoginLiveData.accessToken = "test-token-1"
        var posted: UserVerifiedRequest? = null
        // Subscribing before the submit captures the request posted on RxBus channel 4; if nothing
        // is posted, posted stays null and the later !! fails the test.
        RxBus.toObservable<UserVerifiedRequest>(4).subscribe { posted = it }
        val screen = verifiedScreen("user_verified_key" to true)
        screen.type(R.id.verified_name_et, "张三丰")
        screen.type(R.id.verified_id_card_et, "500118199001011234")
        screen.click(R.id.verified_submit_button)
        val idCard = started<IdCardActivityVeriface>(screen)
        val (result, text) = scanAndCheck(idCard.activity, "张三丰", "500118199001011234", "face-zsf-01")
        assertEquals("人脸识别成功", text)
        // Closing the result screen and then the ID-card screen, in that order, hands control back
        // to the verified screen.
        result.activity.click(com.talrirel.common.veriface.R.id.btn_action)
        result.back()
        idCard.back()
        // takeIf maps false to null, so waitFor only yields a value once the screen is finishing.
        waitFor { screen.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("张三丰", LoginLiveData.realName)
        assertEquals("500118199001011234", posted!!.certNo)
        // The backend fake also holds the name on user "1", which shows the submit reached the
        // server and did not only change local state.
        assertEquals("张三丰", server.user("1").get("realName").asString)
    }

    /** From the web hook (ocrhtjcsmrz): a spent token shows the token-invalid path; a new submit passes and is recorded. */
    @Test
    fun checksTheWebHooksPerson() {
        // On the web-hook path the ID number, name, item id and from type arrive as extras, so the
        // test submits without typing anything.
        val screen = verifiedScreen("id_card_key" to "110101199203035678", "name_key" to "李四", "user_item_id_key" to "77", "from_type_key" to 1)
        screen.click(R.id.verified_submit_button)
        var idCard = started<IdCardActivityVeriface>(screen)
        // The first token row is removed after the ID-card screen has opened, so the check that
        // follows fails on the token.
        server.table("verifaceTokens").remove(0)
        val (spent, text) = scanAndCheck(idCard.activity, "李四", "110101199203035678", "face-ls-01")
        assertTrue(text.contains("token"))
        spent.activity.click(com.talrirel.common.veriface.R.id.btn_action)
        spent.back()
        idCard.back()
        assertEquals(com.talrirel.common.veriface.VerifaceBaseActivity.RESULT_CODE_TOEKN_INVALID, shadowOf(idCard.activity).resultCode)
        // The verified screen answers the token-invalid result with a dialog whose title contains
        // 失效; dismissing it lets the screen be submitted again.
        waitFor { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(R.id.title_text_view)?.text?.contains("失效") == true } }!!.dismiss()

        Thread.sleep(1100) // the submit button takes one click a second
        screen.click(R.id.verified_submit_button)
        idCard = started(screen)
        val (result, _) = scanAndCheck(idCard.activity, "李四", "110101199203035678", "face-ls-01")
        result.activity.click(com.talrirel.common.veriface.R.id.btn_action)
        result.back()
        idCard.back()
        waitFor { screen.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The last ocrRecords row is the one this retry wrote; its userItemId, result and fromType
        // repeat the extras the screen was started with.
        val record = server.table("ocrRecords").last().asJsonObject
        assertEquals("77", record.get("userItemId").asString)
        assertTrue(record.get("result").asBoolean)
        assertEquals(1, record.get("fromType").asInt)
    }
}
