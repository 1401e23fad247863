/*
 * Robolectric tests cover account and SMS login, the captcha after repeated failures, third-party
 * identity binding, registration, password reset and switching the backend, all against `server`.
 * Screens are built directly with Robolectric, and helpers type and click by view id. SMS codes
 * are read back from what the server recorded through UserEndpoints.lastSmsCode. Outcomes are
 * checked in LoginLiveData and in server tables. dialogAfter runs an action and returns the dialog
 * showing the given text. Repeated taps on one button are spaced more than a second apart.
 */
package com.melvitia.smartyc.gz

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import com.lijieandroid.corelib.http.ApiService
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.dialogAfter
import com.melvitia.smartyc.corelib.dialogText
import com.melvitia.smartyc.corelib.http.FileApiService
import com.melvitia.smartyc.corelib.BackendTest
import com.melvitia.smartyc.corelib.shownDialog
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.gz.login.activity.ForgetPasswordActivity
import com.melvitia.smartyc.gz.login.activity.LoginActivity
import com.melvitia.smartyc.gz.login.activity.RegisterActivity
import com.melvitia.smartyc.gz.login.activity.ThreeParty2BindPhoneActivity
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.login.fragment.RandomValidationCode
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.UserEndpoints

@RunWith(RobolectricTestRunner::class)
class LoginTest : BackendTest() {
    @After
    fun tearDown() {
        // Clears identities that tests authorized with setAuthorizedUser, so they cannot leak into
        // later tests.
        ShareSDK.clearAuthorizedUsers()
    }

    /**
     * Reads the app's own string resources, so the asserts follow the texts the screens actually
     * use.
     */
    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * Takes the next started intent of any class, unlike a filtered lookup that skips intents of
     * other classes.
     */
    private fun nextStarted(): Intent? = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    /** Requests a code for the phone with the view [getCode] and answers what the SMS stand-in sent. */
    private fun requestCode(a: Activity, getCode: Int, phone: String): String {
        click(a, getCode)
        // The code is recorded only after the asynchronous request reaches the server, so it is
        // polled; the !! fails the test if no code was ever sent.
        return waitFor { UserEndpoints.lastSmsCode(server, phone) }!!
    }

    private fun accountLoginScreen(): LoginActivity {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The screen opens on SMS login; this tap switches to the account fragment, and its view
        // is then awaited.
        click(a, R.id.tv_change_login_mode)
        waitFor { a.accountLoginFragment.view }!!
        return a
    }

    /** A view of the account login fragment (both fragments have a login_button). */
    private fun <T : View> account(a: LoginActivity, id: Int): T = a.accountLoginFragment.view!!.findViewById(id)

    /**
     * Returns right after the tap without waiting; callers then wait for the screen to finish or
     * for a dialog.
     */
    private fun accountLogin(phone: String, password: String): LoginActivity {
        val a = accountLoginScreen()
        account<EditText>(a, R.id.phone_number_edit_view).setText(phone)
        account<EditText>(a, R.id.login_password_edit_view).setText(password)
        account<View>(a, R.id.login_button).performClick()
        return a
    }

    @Test
    fun accountLoginStoresTheLoginAndCloses() {
        val a = accountLogin("13800000000", "123456")
        // Finishing the login screen is the sign of success.
        waitFor { a.isFinishing.takeIf { it } }!!
        assertTrue(LoginLiveData.isLogin)
        assertEquals("13800000000", LoginLiveData.account)
        assertEquals("1", LoginLiveData.gzid)
        assertEquals("测试用户", LoginLiveData.value!!.nickname)
        // The token stored locally must match a live session row on the server.
        assertNotNull(server.find("sessions", "token", LoginLiveData.accessToken))
    }

    @Test
    fun wrongPasswordsShowTheServersMessageThenOfferPasswordReset() {
        val a = accountLogin("13800000000", "bad-password")
        // The empty action only waits for the dialog from the first wrong tap. Four more wrong
        // taps follow, making five failures; the sixth tap gets the different dialog that offers a
        // reset.
        dialogAfter("账号或密码错误") {}
        repeat(4) {
            Thread.sleep(1100)
            dialogAfter("账号或密码错误") { account<View>(a, R.id.login_button).performClick() }
        }
        Thread.sleep(1100)
        val dialog = dialogAfter("多次输入错误密码") { account<View>(a, R.id.login_button).performClick() }
        dialog.findViewById<View>(R.id.confirm_button).performClick()
        assertEquals(ForgetPasswordActivity::class.java.name, nextStarted()!!.component!!.className)
        assertFalse(LoginLiveData.isLogin)
    }

    @Test
    fun anAccountWithoutPasswordIsOfferedToSetOne() {
        val a = accountLogin("13900000000", "whatever")
        val dialog = dialogAfter("未设置密码") {}
        // The cancel button, not the confirm one, leads to setting a password, and that screen
        // gets its title through the TITLE extra.
        dialog.findViewById<View>(R.id.cancel_button).performClick()
        val intent = nextStarted()!!
        assertEquals(ForgetPasswordActivity::class.java.name, intent.component!!.className)
        assertEquals("设置密码", intent.getStringExtra(ForgetPasswordActivity.TITLE))
        // The login screen stays open behind the password screen.
        assertFalse(a.isFinishing)
    }

    @Test
    fun smsLoginCountsDownAndLogsInWithTheSentCode() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitFor { a.phoneLoginFragment.view }!!
        type(a, R.id.et_phonelogin_phone, "13800000000")
        val code = requestCode(a, R.id.tv_getcode, "13800000000")
        val countdown = a.findViewById<TextView>(R.id.tv_getcode_showtimes)
        // The first countdown tick reads 59s, and the request button stays hidden while counting.
        waitFor { countdown.text.toString().takeIf { it == "59s" } }!!
        assertEquals(View.VISIBLE, countdown.visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_getcode).visibility)
        type(a, R.id.et_login_code, code)
        click(a, R.id.login_button)
        waitFor { a.isFinishing.takeIf { it } }!!
        assertEquals("13800000000", LoginLiveData.account)
        assertTrue(LoginLiveData.isLogin)
    }

    @Test
    fun afterThreeWrongSmsCodesTheImageCaptchaIsRequired() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitFor { a.phoneLoginFragment.view }!!
        type(a, R.id.et_phonelogin_phone, "13800000000")
        val code = requestCode(a, R.id.tv_getcode, "13800000000")
        // Picks a wrong code that surely differs from the real one: if the real code is 000000,
        // 111111 is typed instead.
        type(a, R.id.et_login_code, if (code == "000000") "111111" else "000000")
        val captcha = a.findViewById<View>(R.id.ll_login_image_code)
        repeat(3) {
            dialogAfter(str(R.string.verify_code_error)) { click(a, R.id.login_button) }
            Thread.sleep(1100)
        }
        // After three failures the captcha area is still hidden; only the fourth tap reveals it,
        // and that tap does not log in.
        assertEquals(View.GONE, captcha.visibility)
        click(a, R.id.login_button)
        waitFor { (captcha.visibility == View.VISIBLE).takeIf { it } }!!
        assertFalse(a.isFinishing)
        type(a, R.id.et_login_code, code)
        // The captcha text is typed in lower case, and the test expects it to be accepted that
        // way.
        type(a, R.id.et_login_image_code, RandomValidationCode.getInstance().code.lowercase())
        Thread.sleep(1100)
        click(a, R.id.login_button)
        waitFor { a.isFinishing.takeIf { it } }!!
        assertTrue(LoginLiveData.isLogin)
    }

    @Test
    fun thirdPartyLoginLogsInABoundIdentityAndSendsANewOneToBindAPhone() {
        // The server links this first identity to the phone 13800000000, so login completes
        // without a binding step.
        ShareSDK.setAuthorizedUser(QQ.NAME, "qq-openid-1", "QQ用户", "", "m")
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        click(a, R.id.iv_qq_login)
        waitFor { a.isFinishing.takeIf { it } }!!
        assertEquals("13800000000", LoginLiveData.account)

        // An identity the server refuses, then the one to bind, on the same screen: only the second is answered.
        ShareSDK.setAuthorizedUser(Wechat.NAME, "", "微信用户", "", "f")
        val b = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        dialogAfter("缺少参数 thirdKey") { click(b, R.id.iv_weixin_login) }
        ShareSDK.setAuthorizedUser(Wechat.NAME, "wx-new-1", "微信用户", "", "f")
        Thread.sleep(1100)
        click(b, R.id.iv_weixin_login)
        val intent = nextStarted()!!
        assertEquals(ThreeParty2BindPhoneActivity::class.java.name, intent.component!!.className)
        assertEquals("wx-new-1", intent.getStringExtra(ThreeParty2BindPhoneActivity.THIRD_KEY))
        assertEquals("wx", intent.getStringExtra(ThreeParty2BindPhoneActivity.THIRD_TYPE))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun bindingAPhoneToAThirdPartyIdentityLogsIn() {
        // The binding screen reads the identity key and its type from these extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), ThreeParty2BindPhoneActivity::class.java)
                .putExtra(ThreeParty2BindPhoneActivity.THIRD_KEY, "wb-new-1")
                .putExtra(ThreeParty2BindPhoneActivity.THIRD_TYPE, "wb")
        val a = Robolectric.buildActivity(ThreeParty2BindPhoneActivity::class.java, intent).setup().get()
        type(a, R.id.et_bindphone_phone, "13700000002")
        val code = requestCode(a, R.id.tv_getcode, "13700000002")
        type(a, R.id.et_bindphone_code, "wrong")
        dialogAfter(str(R.string.verify_code_error)) { click(a, R.id.tv_bindandlogin) }
        Thread.sleep(1100)
        type(a, R.id.et_bindphone_code, code)
        click(a, R.id.tv_bindandlogin)
        waitFor { a.isFinishing.takeIf { it } }!!
        assertEquals("13700000002", LoginLiveData.account)
        // The retry showed no second failure for the first answer.
        assertEquals(1, ShadowDialog.getShownDialogs().count { dialogText(it).contains(str(R.string.verify_code_error)) })
        val link = server.find("thirdAccounts", "thirdKey", "wb-new-1")!!
        // The server's link row for the new key points at the user id that was just logged in.
        assertEquals(LoginLiveData.gzid, link.get("userId").asString)
    }

    @Test
    fun registeringMakesAnAccountThatLogsIn() {
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(a, R.id.phone_number_edit_view, "13700000001")
        type(a, R.id.verification_code_edit_view, requestCode(a, R.id.get_verification_code_text_view, "13700000001"))
        type(a, R.id.password_edit_view, "abc12345")
        click(a, R.id.register_button)
        waitFor { a.isFinishing.takeIf { it } }!!
        // Logging in with the new phone and password shows that the registration created a working
        // account.
        val login = accountLogin("13700000001", "abc12345")
        waitFor { login.isFinishing.takeIf { it } }!!
        assertEquals("13700000001", LoginLiveData.account)
    }

    @Test
    fun registrationRefusesARegisteredPhoneAndOpensTheAgreement() {
        val a = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(a, R.id.phone_number_edit_view, "13800000000")
        dialogAfter(str(R.string.phone_number_is_registered)) { click(a, R.id.get_verification_code_text_view) }
        // The registered phone is refused before any SMS code is sent.
        assertNull(UserEndpoints.lastSmsCode(server, "13800000000"))
        click(a, R.id.tv_service_agreement)
        val intent = nextStarted()!!
        assertEquals(ZwWebViewActivity::class.java.name, intent.component!!.className)
        assertEquals(server.baseUrl() + "assets/agreement/registration.html", intent.getStringExtra("url_key"))
    }

    @Test
    fun resettingThePasswordBySmsLetsTheNewOneLogIn() {
        val a = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        type(a, R.id.phone_number_edit_view, "13900000000")
        type(a, R.id.verification_code_edit_view, requestCode(a, R.id.get_verification_code_text_view, "13900000000"))
        type(a, R.id.password_edit_view, "newpass1")
        type(a, R.id.password_edit_view_2, "newpass1")
        click(a, R.id.confirm_button)
        waitFor { a.isFinishing.takeIf { it } }!!
        val login = accountLogin("13900000000", "newpass1")
        waitFor { login.isFinishing.takeIf { it } }!!
        // The reset phone belongs to the server's user "2", and the new password now logs that
        // user in.
        assertEquals("2", LoginLiveData.gzid)
    }

    @Test
    fun passwordLengthAndMatchAreCheckedBeforeAReset() {
        val a = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        type(a, R.id.phone_number_edit_view, "13800000000")
        type(a, R.id.verification_code_edit_view, "123456")
        // A five-character password is rejected on the screen through the inline tip.
        type(a, R.id.password_edit_view, "12345")
        type(a, R.id.password_edit_view_2, "12345")
        click(a, R.id.confirm_button)
        val tips = a.findViewById<View>(R.id.tv_error_tips)
        waitFor { (tips.visibility == View.VISIBLE).takeIf { it } }!!
        // Six characters now pass the length check but no longer match the second field. The
        // mismatch shows a dialog and hides the inline tip.
        type(a, R.id.password_edit_view, "123456")
        Thread.sleep(1100)
        dialogAfter(str(R.string.input_password_not_disaccord)) { click(a, R.id.confirm_button) }
        assertEquals(View.GONE, tips.visibility)
        assertFalse(a.isFinishing)
    }

    /**
     * Searches depth-first and returns the first EditText found, or null when the tree holds none.
     */
    private fun editTextIn(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { editTextIn(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun longPressOnCloseSwitchesTheBackendAndRemakesTheClients() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<View>(R.id.login_close_button).performLongClick()
        val dialog = shownDialog<AlertDialog>()
        val typed = server.baseUrl().removePrefix("http://").removeSuffix("/")
        editTextIn(dialog.window!!.decorView)!!.setText(typed)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { (!dialog.isShowing).takeIf { it } }!!
        assertEquals(server.baseUrl(), Setting.baseUrl)
        // Both Retrofit clients are checked, because each keeps its own base URL.
        assertEquals(server.baseUrl(), ApiService.retrofit.baseUrl().toString())
        assertEquals(server.baseUrl(), FileApiService.retrofit.baseUrl().toString())
        // A login afterwards shows that the rebuilt clients reach the chosen backend.
        val login = accountLogin("13800000000", "123456")
        waitFor { login.isFinishing.takeIf { it } }!!
    }
}
