/*
 * Tests for the consultation queue dialog opened from the assisted-handling screen, using the stub
 * backend and NimStandIn. Tapping a window makes the dialog log into IM as yc1 and register the
 * user's nickname. It then polls the queue and shows how many people are ahead. Once nobody is
 * ahead and the desk is free, it asks for permissions and starts VideoAndIMActivity for the room.
 * The tests cover that path, a failed join and a paused desk, switching to the online chat, a
 * close that races the IM login, a hall page the server cannot give, and the notification
 * entrance. setUp resets NimStandIn and sets the token and nickname before every test.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.corelib.BackendTest
import com.melvitia.smartyc.corelib.dialogAfter
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.gz.SplashActivity
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.main.activity.GovernmentAffairsActivity
import com.melvitia.smartyc.zw.main.dialog.ConsultationDialog
import com.netease.nimlib.sdk.NimStandIn
import fendeto.atputian.com.zhengwu.utils.storage.UserPreferences
import fendeto.atputian.com.zhengwu.utils.storage.SharedPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsultationQueueTest : BackendTest() {
    @Before
    fun setUp() {
        // Clears what NimStandIn recorded in earlier tests, so accounts and rooms start empty.
        NimStandIn.reset()
        LoginLiveData.accessToken = "test-token-1"
        // This nickname is what the queue registers for the IM account, and it is checked later
        // against the imAccounts row.
        LoginLiveData.nickname = "测试用户"
    }

    private fun hall() = Robolectric.buildActivity(GovernmentAffairsActivity::class.java).setup().get()

    /** Picks the first window of the first module: a desk of government 2. */
    private fun queue(hall: GovernmentAffairsActivity): ConsultationDialog {
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches text that contains the string,
        // ignoring case. The click goes to the label's parent, which is the window row.
        val window = waitFor { ArrayList<View>().also { hall.window.decorView.findViewsWithText(it, "社保卡挂失", View.FIND_VIEWS_WITH_TEXT) }.firstOrNull() }!!
        (window.parent as View).performClick()
        return dialog()
    }

    private fun dialog() = waitFor { ShadowDialog.getShownDialogs().filterIsInstance<ConsultationDialog>().lastOrNull() }!!

    /**
     * Returns null if no tips text with that prefix appears before waitFor gives up, and the
     * assertEquals then fails on null.
     */
    private fun tips(dialog: ConsultationDialog, prefix: String) =
            waitFor { dialog.findViewById<TextView>(R.id.tv_consultation_tips).text.toString().takeIf { it.startsWith(prefix) } }

    @Test
    fun queuesAndEntersTheRoomOnceNobodyIsAheadOrOnline() {
        val hall = hall()
        val dialog = queue(hall)
        // The desk's agent is still talking to someone: shown, not entered.
        assertEquals("您前面还有1人", tips(dialog, "您前面"))
        // The IM login uses the same account that is stored in SharedPref.
        assertEquals("yc1", NimStandIn.currentAccount())
        assertEquals("yc1", SharedPref.account)
        // Registration reaches the server asynchronously, so the test waits for the stored row.
        assertEquals("测试用户", waitFor { server.find("imAccounts", "userId", "1")?.get("nickname")?.asString })
        // On the first poll one person is still ahead, so no permission has been asked for yet.
        assertNull(shadowOf(hall).lastRequestedPermission)
        // The next poll finds the way free: the permissions are asked, then the room opens.
        val ask = waitFor { shadowOf(hall).lastRequestedPermission }!!
        assertTrue(ask.requestedPermissions.contains(android.Manifest.permission.RECORD_AUDIO))
        // An all-zero IntArray means PERMISSION_GRANTED for every permission requested, so the
        // room may open.
        hall.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size))
        val room = waitFor { shadowOf(hall).nextStartedActivity }!!
        assertEquals(VideoAndIMActivity::class.java.name, room.component!!.className)
        // The room number given to the video screen is taken from the desk's row on the server.
        assertEquals("20002", room.getStringExtra("number"))
        // Entering the room dismisses the queue dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aFailedQueueOffersTheJoinButtonAPausedDeskIsNotEnteredAndConsultNowSwitches() {
        // The row at index 1 is taken out and kept. Without it the first join fails, which leaves
        // the join button enabled.
        val desk = server.table("imRooms").remove(1).asJsonObject
        val hall = hall()
        val dialog = queue(hall)
        val join = dialog.findViewById<TextView>(R.id.tv_consultation_join)
        assertEquals("进入排队", waitFor { join.takeIf { it.isEnabled }?.text?.toString() })

        // The row is put back paused and offline, so the join goes through but the desk is never
        // entered.
        desk.addProperty("paused", "Y")
        desk.addProperty("online", 0)
        server.table("imRooms").add(desk)
        join.performClick()
        // The button is disabled as soon as it is clicked, so a second join cannot start while
        // this one is queued.
        assertFalse(join.isEnabled)
        assertEquals("您前面还有1人", tips(dialog, "您前面"))
        // served stays 0, and no permission is asked for, which shows the paused desk was not
        // entered.
        assertEquals(0, server.find("imRooms", "chatroomId", "2")!!.get("served").asInt)
        assertNull(shadowOf(hall).lastRequestedPermission)

        dialog.findViewById<View>(R.id.tv_consultation_lijizixun).performClick()
        // The switch to the online chat happens only after the alert's positive button is
        // confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val page = waitFor { shadowOf(hall).nextStartedActivity }!!
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The chat page opens in the general WebViewActivity, and only its host prefix is fixed.
        assertTrue(page.getStringExtra("url_key")!!.startsWith("https://cvd.xiaoduoai.com/"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aQueueClosedBeforeItsImLoginEndsPollsNothing() {
        val dialog = queue(hall())
        dialog.dismiss()
        // Clearing subscribe after the dismiss means any non-null value later must come from the
        // late login answer.
        dialog.subscribe = null
        dialog.loginIM("yc1", "t") // the login answering after the close
        // Runs everything queued on the main thread, so callbacks from loginIM have run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(dialog.subscribe)
    }

    @Test
    fun aHallPageTheServerCannotGiveShowsItsError() {
        // Without the hall's zxsx page row, the page request fails, and dialogAfter expects a
        // dialog with that message.
        server.table("homePages").remove(server.find("homePages", "code", "zxsx"))
        dialogAfter("没有这个页面") { hall() }
    }

    @Test
    fun theNotificationEntranceBringsUpTheApp() {
        // The status config names the activity that a notification tap opens.
        val entrance = UserPreferences.getStatusConfig()!!.notificationEntrance
        assertEquals(VedioLoginActivity::class.java, entrance)
        val tap = Robolectric.buildActivity(VedioLoginActivity::class.java, Intent(RuntimeEnvironment.getApplication(), entrance)).setup().get()
        // The entrance only forwards to SplashActivity and finishes itself.
        assertEquals(SplashActivity::class.java.name, shadowOf(tap).nextStartedActivity.component!!.className)
        assertTrue(tap.isFinishing)
    }
}
