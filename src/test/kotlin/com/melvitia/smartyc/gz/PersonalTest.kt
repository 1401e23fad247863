/*
 * Drives the user screens under Robolectric against the backend in server: the My tab, user info,
 * orders, settings, password change, linked accounts, account safety and the province list. Each
 * test that needs a user calls loginAs before building an activity, so the login state is already
 * set when the screen sets up. After that a test builds an activity, clicks views and then polls
 * with until or nextStarted, because loading and navigation happen asynchronously. It checks both
 * what is shown and what the server stored. tearDown clears ShareSDK's authorized users, so a
 * binding made in one test does not reach the next.
 */
package com.melvitia.smartyc.gz

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.BackendTest
import com.melvitia.smartyc.corelib.dialogAfter
import com.melvitia.smartyc.corelib.dialogText
import com.melvitia.smartyc.corelib.shownDialog
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.gz.login.activity.LoginActivity
import com.melvitia.smartyc.gz.login.bean.LoginResult
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.main.MainActivity
import com.melvitia.smartyc.gz.payment.activity.PayCenterActivity
import com.melvitia.smartyc.gz.personal.activity.AccountSafeActivity
import com.melvitia.smartyc.gz.personal.activity.AboutUsActivity
import com.melvitia.smartyc.gz.personal.activity.ModifyPasswordActivity
import com.melvitia.smartyc.gz.personal.activity.OrderActivity
import com.melvitia.smartyc.gz.personal.activity.OrderDetailsActivity
import com.melvitia.smartyc.gz.personal.activity.SettingActivity
import com.melvitia.smartyc.gz.personal.activity.ThirdLoginActivity
import com.melvitia.smartyc.gz.personal.activity.UserInfoActivity
import com.melvitia.smartyc.gz.personal.activity.VerifiedInfoActivity
import com.melvitia.smartyc.gz.personal.bean.Order
import com.melvitia.smartyc.gz.personal.fragment.MyFragment
import com.melvitia.smartyc.gz.personal.model.UserInfoViewModel
import com.melvitia.smartyc.gz.personal.repository.IUserInfoRepository
import com.melvitia.smartyc.gz.personal.repository.UserInfoRepository
import com.melvitia.smartyc.zw.verified.activity.VerifiedActivity
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/**
 * Runs under RobolectricTestRunner, so activities, dialogs and the shadow application work on the
 * JVM. server, used by the asserts to read stored users and tables, comes from BackendTest.
 */
@RunWith(RobolectricTestRunner::class)
class PersonalTest : BackendTest() {
    @After
    fun tearDown() {
        // This undoes the ShareSDK.setAuthorizedUser call in
        // linkedAccountsAreListedBoundAndUnbound, so later tests start with no authorized
        // third-party user.
        ShareSDK.clearAuthorizedUsers()
    }

    /** Logged in as a seeded user with the seeded session token, as a restored login is. */
    private fun loginAs(user: LoginResult) {
        LoginLiveData.value = user
        LoginLiveData.isLogin = true
        // The !! makes a seeded user without an accessToken, username or userId fail here with a
        // NullPointerException rather than inside a screen. realName may be absent, so it falls
        // back to an empty string.
        LoginLiveData.accessToken = user.accessToken!!
        LoginLiveData.account = user.username!!
        LoginLiveData.gzid = user.userId!!
        LoginLiveData.realName = user.realName ?: ""
    }

    /**
     * This is user "1" with session token "test-token-1", the same id and token that
     * server.user("1") and the sessions lookup at logout use. nickname and loginTime are what the
     * My tab is expected to show.
     */
    private val user1 = LoginResult(accessToken = "test-token-1", username = "13800000000", userId = "1",
            nickname = "测试用户", loginTime = "2018-11-01 10:00:00")

    /**
     * Polls until the shadow application has recorded a started activity and takes it off the
     * queue, so successive calls return the navigations in order. The !! fails the test if none
     * arrives.
     */
    private fun nextStarted(): Intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }!!

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Wraps waitFor, where the check returns null for "not yet". A check that never gives a value
     * becomes an AssertionError with a message instead of a bare NullPointerException.
     */
    private fun <T> until(check: () -> T?): T = waitFor(check) ?: throw AssertionError("condition not met")

    @Test
    fun myTabShowsTheLoginAndGatesItsEntries() {
        loginAs(user1)
        // setup() takes the activity through create, start and resume before the tab is clicked.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.main_tab_my).performClick()
        // The My tab's fragment appears asynchronously, so the fragment list is polled until a
        // MyFragment with an inflated view is present.
        val my = until { main.supportFragmentManager.fragments.firstOrNull { it is MyFragment && it.view != null } }.view!!
        assertEquals("测试用户", my.findViewById<TextView>(R.id.name_text_view).text.toString())
        assertTrue(my.findViewById<TextView>(R.id.login_time_text_view).text.contains("2018-11-01 10:00:00"))
        // Clears the activities started while the main screen opened, so the nextStarted calls
        // below see only the ones started by clicks.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()

        my.findViewById<View>(R.id.my_visit_text_view).performClick()
        val verify = nextStarted()
        assertEquals(VerifiedActivity::class.java.name, verify.component!!.className)
        assertTrue(verify.getBooleanExtra("user_verified_key", false))

        // realName changes after the fragment was built, yet the expected suggestion URL carries
        // the new value with the token appended. So the click must read LoginLiveData at click
        // time.
        LoginLiveData.realName = "张三丰"
        my.findViewById<View>(R.id.my_suggest_text_view).performClick()
        val web = nextStarted()
        assertEquals(ZwWebViewActivity::class.java.name, web.component!!.className)
        assertEquals("${server.baseUrl()}h5/index.html#/mySuggestions?username=张三丰&token=test-token-1", web.getStringExtra("url_key"))

        my.findViewById<View>(R.id.account_safe_text_view).performClick()
        assertEquals(AccountSafeActivity::class.java.name, nextStarted().component!!.className)
        // The account-safety click above ran while logged in. With isLogin false, the
        // transaction-record entry opens LoginActivity instead.
        LoginLiveData.isLogin = false
        my.findViewById<View>(R.id.transaction_record_text_view).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun userInfoSavesTheNicknameAndTheChosenPicture() {
        loginAs(user1)
        // The permission is granted before the chooser is used, so the flow reaches the activity
        // started for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        // The username is masked to its first three and last four digits: 13800000000 becomes
        // 138****0000.
        assertEquals("138****0000", text(a, R.id.account_text_view))
        a.findViewById<View>(R.id.head_image_view).performClick()
        val chooser = shownDialog<AlertDialog>()
        // Item 1 of the chooser dialog is picked, and the activity it starts for a result is
        // awaited next.
        chooser.listView.performItemClick(null, 1, 1)
        val forResult = until { shadowOf(a).nextStartedActivityForResult }
        // A real 4x4 PNG is written to the cache and returned as the result's data URI. The last
        // assert compares these known bytes with what the server serves.
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "head.png")
        val bytes = java.io.ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        picture.writeBytes(bytes)
        shadowOf(a).receiveResult(forResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        a.findViewById<EditText>(R.id.nick_name_text_view).setText("新昵称")
        a.findViewById<View>(R.id.save_text_view).performClick()
        // Polls until the login value holds a non-empty headPortrait, which shows the save's
        // answer has been applied.
        until { LoginLiveData.value?.headPortrait?.takeIf { it.isNotEmpty() } }
        val stored = server.user("1")
        assertEquals("新昵称", stored.get("nickname").asString)
        assertEquals("新昵称", LoginLiveData.nickname)
        assertEquals(stored.get("headPortrait").asString, LoginLiveData.headPic)
        // headPic is a path under the server's assets root: base URL + "assets" + headPic must
        // serve exactly the PNG bytes written above.
        assertTrue(URL(server.baseUrl() + "assets" + LoginLiveData.headPic).readBytes().contentEquals(bytes))
    }

    @Test
    fun ordersListWithStatusAndAPendingOneOpensThePayCenter() {
        loginAs(user1)
        val a = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerLayout>(R.id.order_list_recycler_layout)
        // The orders load asynchronously, so the test waits for exactly two and casts them to
        // Order. The higher-numbered order is listed first.
        val orders = until { list.items.takeIf { it.size == 2 } }.map { it as Order }
        assertEquals(listOf("YC201811020002", "YC201811010001"), orders.map { it.orderNum })

        // The detail screen is built from an intent carrying ORDER_NUM_KEY rather than by clicking
        // a list row.
        val intent = Intent(a, OrderDetailsActivity::class.java).putExtra(OrderDetailsActivity.ORDER_NUM_KEY, "YC201811020002")
        val details = Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup().get()
        // The status text fills in after the detail request answers, so it is polled until it
        // reads "待支付".
        until { text(details, R.id.order_status_text_view).takeIf { it == "待支付" } }
        assertEquals("话费充值", text(details, R.id.type_text_view))
        assertEquals("微信", text(details, R.id.pay_type_text_view))
        // For this order, clicking the status row starts PayCenterActivity with the order number
        // under order_number_key.
        details.findViewById<View>(R.id.order_status_layout).performClick()
        val pay = nextStarted()
        assertEquals(PayCenterActivity::class.java.name, pay.component!!.className)
        assertEquals("YC201811020002", pay.getStringExtra("order_number_key"))
    }

    @Test
    fun settingsShowTheVersionOpenAboutAndLogOutAfterConfirming() {
        loginAs(user1)
        val a = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Only the "V" prefix is checked, so any version name passes.
        assertTrue(text(a, R.id.version_text_view).startsWith("V"))
        a.findViewById<View>(R.id.about_us_text_view).performClick()
        assertEquals(AboutUsActivity::class.java.name, nextStarted().component!!.className)
        a.findViewById<View>(R.id.login_out_button).performClick()
        // outDialog is the activity's own confirm dialog. Logout goes ahead only after its
        // positive button is clicked.
        val confirm = until { a.outDialog.takeIf { it.isShowing } }
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Polled, because the activity finishes only after logout completes. By then the login
        // state is cleared and the token is gone from the sessions table.
        until { a.isFinishing.takeIf { it } }
        assertFalse(LoginLiveData.isLogin)
        assertEquals("", LoginLiveData.accessToken)
        assertNull(server.find("sessions", "token", "test-token-1"))
    }

    @Test
    fun changingThePasswordNeedsTheOldOne() {
        loginAs(user1)
        val a = Robolectric.buildActivity(ModifyPasswordActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.old_password_text_view).setText("wrong-old")
        a.findViewById<EditText>(R.id.new_password_text_view).setText("654321")
        a.findViewById<EditText>(R.id.new_password_two_text_view).setText("654321")
        // dialogAfter runs the click and waits for a dialog with the given text. The wrong old
        // password leaves the seeded password "123456" on the server.
        dialogAfter(a.getString(R.string.modify_failure)) { a.findViewById<View>(R.id.confirm_button).performClick() }
        assertEquals("123456", server.user("1").get("password").asString)
        // Waits 1100 ms of wall time before the second submit.
        Thread.sleep(1100)
        a.findViewById<EditText>(R.id.old_password_text_view).setText("123456")
        a.findViewById<View>(R.id.confirm_button).performClick()
        until { a.isFinishing.takeIf { it } }
        assertEquals("654321", server.user("1").get("password").asString)
        // The retry showed no second failure for the first answer.
        assertEquals(1, ShadowDialog.getShownDialogs().count { dialogText(it).contains(a.getString(R.string.modify_failure)) })
    }

    @Test
    fun linkedAccountsAreListedBoundAndUnbound() {
        loginAs(user1)
        val a = Robolectric.buildActivity(ThirdLoginActivity::class.java).setup().get()
        // The seeded QQ binding shows once the list has loaded, while WeChat starts unbound.
        until { text(a, R.id.qq_login_status_text_view).takeIf { it == "已绑定" } }
        assertEquals("未绑定", text(a, R.id.weixin_login_status_text_view))

        // ShareSDK now reports WeChat as authorized with "wx-openid-9". Clicking the WeChat row
        // then binds that id, which the server stores as thirdKey for user 1.
        ShareSDK.setAuthorizedUser(Wechat.NAME, "wx-openid-9", "微信用户", "", "f")
        a.findViewById<View>(R.id.weixin_login_layout).performClick()
        until { text(a, R.id.weixin_login_status_text_view).takeIf { it == "已绑定" } }
        assertEquals("1", server.find("thirdAccounts", "thirdKey", "wx-openid-9")!!.get("userId").asString)

        // Clicking a bound row asks for confirmation first. Confirming removes the seeded
        // "qq-openid-1" record from thirdAccounts.
        val confirm = dialogAfter("解绑确认") { a.findViewById<View>(R.id.qq_login_layout).performClick() }
        confirm.findViewById<View>(R.id.confirm_button).performClick()
        until { text(a, R.id.qq_login_status_text_view).takeIf { it == "未绑定" } }
        assertNull(server.find("thirdAccounts", "thirdKey", "qq-openid-1"))
    }

    @Test
    fun accountSafetyShowsTheMaskedRealNameAndLogsOut() {
        // A user carrying realName and certNo, so the screen shows the verified state.
        loginAs(LoginResult(accessToken = "test-token-1", username = "13900000000", userId = "2",
                realName = "张三丰", certNo = "500118199001011234"))
        val a = Robolectric.buildActivity(AccountSafeActivity::class.java).setup().get()
        assertEquals("已认证", text(a, R.id.verified_text_view))
        a.findViewById<View>(R.id.verified_layout).performClick()
        val info = nextStarted()
        assertEquals(VerifiedInfoActivity::class.java.name, info.component!!.className)
        val shown = Robolectric.buildActivity(VerifiedInfoActivity::class.java, info).setup().get()
        // The name keeps its first character and stars the rest, so three characters become one
        // plus "**". The 18-character ID keeps 3 + 12 stars + 3.
        assertEquals("张**", text(shown, R.id.name_text_view))
        assertEquals("500************234", text(shown, R.id.id_cord_text_view))

        a.findViewById<View>(R.id.modify_password_text_view).performClick()
        assertEquals(ModifyPasswordActivity::class.java.name, nextStarted().component!!.className)
        // Unlike SettingActivity, this logout asks for no confirmation: one click finishes the
        // activity and clears realName.
        a.findViewById<View>(R.id.login_out_button).performClick()
        until { a.isFinishing.takeIf { it } }
        assertFalse(LoginLiveData.isLogin)
        assertEquals("", LoginLiveData.realName)
    }

    @Test
    fun theProvinceListLoadsFromTheAsset() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A real UserInfoRepository is passed through RepositoryModelFactory, with the model
        // scoped to the MainActivity. No login is needed.
        val model = ViewModelProviders.of(main, RepositoryModelFactory(IUserInfoRepository::class.java, UserInfoRepository()))
                .get(UserInfoViewModel::class.java)
        model.getAddressData()
        // addressData stays null until getAddressData has loaded the list from the asset, which
        // holds 34 entries.
        val provinces = until { model.addressData.value }
        assertEquals(34, provinces.size)
    }
}
