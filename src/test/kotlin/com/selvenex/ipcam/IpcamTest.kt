/*
 * Exercises the IP-camera module under Robolectric against a backend fake. setUp points the saved
 * server address (CC.KEY in the default preferences) at the fake's /ipcam path and clears
 * dev.calls, the log of device commands, so every test starts from an empty log. Tests log in by
 * saving a server session under PhoneSerial, fetch VideoInfo objects through Util.getVideoList and
 * open activities with Serializable extras. They then check started intents, toasts, list adapters
 * and rows in the fake's tables. Two tests check pure logic instead: the PTZ code mapping and the
 * weekly alarm schedule encoding.
 */
package com.selvenex.ipcam

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.avd.dev
import com.melvitia.smartyc.corelib.BackendTest
import com.melvitia.smartyc.corelib.shownDialog
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.gz.R
import com.selvenex.ipcam.act.AlarmActivity
import com.selvenex.ipcam.act.AlarmListActivity
import com.selvenex.ipcam.act.CloudCenterActivity
import com.selvenex.ipcam.act.MenuActivity
import com.selvenex.ipcam.act.Set1Activity
import com.selvenex.ipcam.act.Set2Activity
import com.selvenex.ipcam.act.SetActivity
import com.selvenex.ipcam.act.VideoActivity
import com.selvenex.ipcam.act.VideoListActivity
import com.selvenex.ipcam.act.util.CC
import com.selvenex.ipcam.act.util.ServiceForAccount
import com.selvenex.ipcam.imp.huiyan.MediaFetchDev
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IpcamTest : BackendTest() {
    /**
     * Both are getters, so each use builds a new ServiceForAccount over the application; a value
     * saved through one instance is read back through a later one.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val account get() = ServiceForAccount(app)

    @Before
    fun setUp() {
        // commit writes synchronously, so the address is in place before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(CC.KEY, "127.0.0.1:${server.port()}/ipcam").commit()
        // dev.calls must start empty, because the live-view test compares the whole filtered list
        // exactly.
        dev.calls.clear()
    }

    /**
     * Saves a fresh backend session for camuser as PhoneSerial, which the camera list and
     * Util.login read.
     */
    private fun loggedIn() = account.saveKeyValue("PhoneSerial", server.newSession("ipcam:camuser"))

    /**
     * Returns the "vi" value of the first entry for the title; a null list fails on !! and an
     * empty list throws on [0].
     */
    private fun camera(title: String) = Util.getVideoList("127.0.0.1:${server.port()}/ipcam", account.getValueByKey("PhoneSerial"), title)!![0]["vi"] as VideoInfo

    /**
     * nextStartedActivity removes the oldest started intent from the queue, so each call consumes
     * one intent; waitFor retries until one appears.
     */
    private fun started(): Intent? = waitFor { shadowOf(app).nextStartedActivity }

    /**
     * Only the latest toast is compared, so a matching toast that was followed by another one does
     * not count.
     */
    private fun toast(text: String) = assertEquals(text, waitFor { ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { it == text } })

    /**
     * Every extra is put as Serializable, which covers the Strings, Ints, Booleans and VideoInfo
     * the tests pass.
     */
    private fun <T : Activity> open(c: Class<T>, vararg extras: Pair<String, java.io.Serializable>): T =
        Robolectric.buildActivity(c, Intent(app, c).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun logInRemembersTheAccountAndLogsInAutomatically() {
        val a = open(CloudCenterActivity::class.java)
        // The remember-account, remember-password and auto-login boxes are ticked before the first
        // attempt, so the successful login saves them.
        listOf(R.id.ipcam_check_account, R.id.ipcam_check_password, R.id.ipcam_check_auto).forEach { a.findViewById<View>(it).performClick() }
        a.findViewById<EditText>(R.id.ipcam_account).setText("camuser")
        a.findViewById<EditText>(R.id.ipcam_password).setText("wrong")
        a.findViewById<View>(R.id.ipcam_login).performClick()
        toast("登陆失败，请重新填写用户名密码...")
        // A failed login starts no screen.
        assertNull(shadowOf(app).nextStartedActivity)

        a.findViewById<EditText>(R.id.ipcam_password).setText("cam123")
        a.findViewById<View>(R.id.ipcam_login).performClick()
        assertEquals(MenuActivity::class.java.name, started()!!.component!!.className)
        // The session stored during login is accepted by Util.login, which shows PhoneSerial holds
        // a live session.
        assertTrue(Util.login("127.0.0.1:${server.port()}/ipcam", account.getValueByKey("PhoneSerial")))

        // the saved boxes fill the form and log in again, unless "flag" (switch account) holds it back
        val b = open(CloudCenterActivity::class.java)
        assertEquals("camuser", b.text(R.id.ipcam_account))
        assertEquals("cam123", b.text(R.id.ipcam_password))
        assertEquals(MenuActivity::class.java.name, started()!!.component!!.className)
        open(CloudCenterActivity::class.java, "flag" to true)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun openingOffersANewerVersion() {
        open(CloudCenterActivity::class.java)
        // The update check runs when the screen opens; the dialog message carries the version name
        // and code that the backend reports.
        val dialog = waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }!!
        assertEquals("软件更新", shadowOf(dialog).title)
        assertTrue(shadowOf(dialog).message.toString().contains("发现新版本:1.1 Code:2"))
    }

    @Test
    fun menuOpensTheListsSettingsAndSwitchesAccount() {
        val m = open(MenuActivity::class.java)
        // All three entries open VideoListActivity and differ only in the type extra: 0 for
        // records, 1 for live video, 2 for alarm settings.
        for ((id, type) in listOf(R.id.ipcam_alarm_records to 0, R.id.ipcam_live_video to 1, R.id.ipcam_alarm_settings to 2)) {
            m.findViewById<View>(id).performClick()
            val i = started()!!
            assertEquals(VideoListActivity::class.java.name, i.component!!.className)
            assertEquals(type, i.getIntExtra("type", -1))
        }
        m.findViewById<View>(R.id.ipcam_settings).performClick()
        assertEquals(SetActivity::class.java.name, started()!!.component!!.className)
        // Menu item 1 switches account: it starts CloudCenterActivity with flag=true, so
        // auto-login is held back, and finishes the menu.
        shadowOf(m).clickMenuItem(1)
        val i = started()!!
        assertEquals(CloudCenterActivity::class.java.name, i.component!!.className)
        assertTrue(i.getBooleanExtra("flag", false))
        assertTrue(m.isFinishing)
    }

    @Test
    fun cameraListShowsOfflineGreyAndOpensTheScreenOfItsType() {
        loggedIn()
        val live = open(VideoListActivity::class.java, "type" to 1)
        val list = live.findViewById<ListView>(R.id.ipcam_list)
        // The account has three cameras. Row 1 is offline, is drawn grey and only raises a toast
        // when clicked.
        assertEquals(3, list.adapter.count)
        val offline = list.adapter.getView(1, null, list).findViewById<TextView>(R.id.ipcam_title)
        assertEquals("后院", offline.text.toString())
        assertEquals(Color.GRAY, offline.currentTextColor)
        shadowOf(list).performItemClick(1)
        toast("当前摄像头不在线...请稍后退出重试")
        shadowOf(list).performItemClick(0)
        // In type 1, a click starts a screen that carries the camera's VideoInfo as "vi".
        assertEquals("大门", (started()!!.getSerializableExtra("vi") as VideoInfo).title)

        // Type 0 opens the alarm records for the camera's ddns name; type 2 opens its alarm
        // settings.
        val records = open(VideoListActivity::class.java, "type" to 0).findViewById<ListView>(R.id.ipcam_list)
        shadowOf(records).performItemClick(0)
        val i = started()!!
        assertEquals(AlarmListActivity::class.java.name, i.component!!.className)
        assertEquals("door.cam.example", i.getStringExtra("ddns"))
        shadowOf(open(VideoListActivity::class.java, "type" to 2).findViewById<ListView>(R.id.ipcam_list)).performItemClick(2)
        assertEquals(AlarmActivity::class.java.name, started()!!.component!!.className)

        // An unknown session yields no cameras, so the list finishes at once and shows a toast.
        account.saveKeyValue("PhoneSerial", "unknown")
        assertTrue(open(VideoListActivity::class.java, "type" to 1).isFinishing)
        toast("当前没有可用资源，请稍后重试...")
    }

    @Test
    fun liveViewStreamsAndSendsTheControls() {
        loggedIn()
        // A limit of 3 minutes means the remaining-time label should read 02:5x once traffic
        // flows.
        account.saveKeyValue("video_time_out", "3")
        val c = Robolectric.buildActivity(VideoActivity::class.java, Intent(app, VideoActivity::class.java).putExtra("vi", camera("大门"))).setup()
        val v = c.get()
        // The label must show traffic that is not zero, which proves data is arriving.
        waitFor { v.text(R.id.text_flow).takeIf { it.startsWith("流量:") && !it.startsWith("流量:0.0") } }!!
        assertTrue(v.text(R.id.text_left_time).startsWith("剩余时间:02:5"))
        // Pressing and releasing the up button sends move then stop, the first two expected
        // commands: 2 for up, then 1 for stop, matching the PTZ mapping tested below.
        v.findViewById<View>(R.id.up_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        v.findViewById<View>(R.id.up_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        listOf(R.id.preset3_btn, R.id.audio_btn, R.id.talk_btn, R.id.camera_flip_btn, R.id.ralative_light_open, R.id.aircondition_close,
            R.id.curtain_open_btn, R.id.curtain_stop_btn, R.id.curtain_close_btn).forEach { v.findViewById<View>(it).performClick() }
        // OpenCamera entries are filtered out; the remaining commands follow the order of the
        // clicks.
        assertEquals(listOf("PTZCtrlStandard 2 1", "PTZCtrlStandard 1 1", "PTZCtrlPreset 1 3", "StartListenIn", "StartTalk", "setImgFlip 10",
            "PTZCtrlStandard 40 1", "PTZCtrlStandard 45 1", "PTZCtrlStandard 46 1", "PTZCtrlStandard 50 1", "PTZCtrlStandard 47 1"),
            dev.calls.filter { !it.startsWith("OpenCamera") })
        v.findViewById<View>(R.id.v_w_bar).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { it.startsWith("截图已保存到") } }!!.endsWith(".jpg"))

        // a setting the offline device refuses is turned back, so the next tap still turns the alarm off
        val door = server.find("ipcamCameras", "ddnsname", "door.cam.example")
        val online = door.get("status")
        // Status 0 marks the camera offline in the fake. The original element is kept and put back
        // afterwards, so the next tap sees the camera online.
        door.addProperty("status", 0)
        v.findViewById<View>(R.id.alarm_btn).performClick()
        toast("连接服务器出错，请重试...")
        door.add("status", online)
        // the alarm button turns the (scheduled) alarm off on the device and in the cloud
        v.findViewById<View>(R.id.alarm_btn).performClick()
        toast("设置成功...")
        // Both the camera row and the alarm config row go to -1, so one tap writes to the device
        // record and to the cloud config.
        assertEquals(-1, server.find("ipcamCameras", "ddnsname", "door.cam.example").get("armStatus").asInt)
        assertEquals(-1, server.find("ipcamAlarmConfigs", "ddns", "door.cam.example").get("status").asInt)

        // a double tap on the picture goes full screen, Back comes out of it
        val tap = { t: Int -> v.findViewById<View>(R.id.sur_default).dispatchTouchEvent(MotionEvent.obtain(0, 0, t, 5f, 5f, 0)) }
        repeat(2) { tap(MotionEvent.ACTION_DOWN); tap(MotionEvent.ACTION_UP) }
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.fullscreen_sf).visibility)
        // Back is delivered straight to onKeyDown, and the test checks that it only hides the
        // full-screen view.
        v.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
        assertEquals(View.GONE, v.findViewById<View>(R.id.fullscreen_sf).visibility)

        c.pause().stop().destroy()
        // The close may be logged after destroy returns, so waitFor polls for it.
        assertTrue(waitFor { dev.calls.contains("CloseCamera").takeIf { it } } == true)
    }

    @Test
    fun liveViewClosesAfterTheTimeLimitAndRefusesUnknownVendors() {
        loggedIn()
        // A limit of 0 makes the live view finish by itself.
        account.saveKeyValue("video_time_out", "0")
        val v = open(VideoActivity::class.java, "vi" to camera("大门"))
        assertTrue(waitFor { v.isFinishing.takeIf { it } } == true)
        account.saveKeyValue("video_time_out", "3")
        // The camera titled 客厅 is refused by the live view, which finishes and shows a
        // connect-failure toast.
        val unknown = open(VideoActivity::class.java, "vi" to camera("客厅"))
        assertTrue(waitFor { unknown.isFinishing.takeIf { it } } == true)
        toast("连接失败，请重试...")
    }

    @Test
    fun ptzCommandsMapToTheDeviceNumbers() {
        val codes = listOf(Code.UP, Code.DOWN, Code.LEFT, Code.RIGHT, Code.STOP, Code.STOP_UP_DOWN, Code.STOP_LEFT_RIGHT,
            Code.FAR, Code.NEAR, Code.STOP_FAR, Code.STOP_NEAR, Code.UP_DOWN, Code.LEFT_RIGHT)
        // Worked mapping: UP→2, DOWN→0, LEFT→6, RIGHT→4, every stop→1, FAR→16 and NEAR→18 with
        // their stops at 17 and 19. The combined UP_DOWN and LEFT_RIGHT give -1.
        assertEquals(listOf(2, 0, 6, 4, 1, 1, 1, 16, 18, 17, 19, -1, -1), codes.map { MediaFetchDev.ptzCommand(it) })
    }

    @Test
    fun alarmRecordsArePagedNewestFirstAndCleared() {
        val a = open(AlarmListActivity::class.java, "ddns" to "door.cam.example", "title" to "大门")
        val list = a.findViewById<ListView>(R.id.ipcam_list)
        assertEquals("报警记录-大门", a.text(R.id.ipcam_title))
        // Nine records for this ddns split into seven on page one and two on page two, newest
        // first.
        assertEquals("1/2", a.text(R.id.ipcam_page))
        assertEquals(7, list.adapter.count)
        assertEquals("2018-11-03 09:00:00  移动侦测报警", (list.adapter.getItem(0) as Map<*, *>)["show"])
        a.findViewById<View>(R.id.ipcam_next).performClick()
        assertEquals("2/2", a.text(R.id.ipcam_page))
        assertEquals("2018-11-01 08:00:00  移动侦测报警", (list.adapter.getItem(list.adapter.count - 1) as Map<*, *>)["show"])
        assertEquals(2, list.adapter.count)
        a.findViewById<View>(R.id.ipcam_next).performClick()
        // Next on the last page stays on page 2, and previous goes back to page 1.
        assertEquals("2/2", a.text(R.id.ipcam_page))
        a.findViewById<View>(R.id.ipcam_previous).performClick()
        assertEquals("1/2", a.text(R.id.ipcam_page))
        a.findViewById<View>(R.id.ipcam_clear).performClick()
        toast("清除记录成功...")
        assertEquals("1/1", a.text(R.id.ipcam_page))
        assertEquals(0, list.adapter.count)
        // Clearing removes this camera's rows only, so one row stays in the table.
        assertEquals(1, server.table("ipcamAlarms").size())
    }

    @Test
    fun alarmSettingsEditTheWeeklyScheduleAndSaveIt() {
        loggedIn()
        val a = open(AlarmActivity::class.java, "vi" to camera("大门"))
        val list = a.findViewById<ListView>(R.id.ipcam_list)
        // Each row is an adapter map with day and title keys; index 0 is Monday and index 6 the
        // last day.
        fun row(d: Int) = (list.adapter.getItem(d) as Map<*, *>)
        assertEquals("星期一", row(0)["day"])
        // Monday's five hours (12 to 16) come from the saved schedule; the encoding test below
        // decodes the same words.
        assertEquals("已选择5小时的时间段", row(0)["title"])
        assertEquals("暂未选择任何时间段", row(1)["title"])
        assertEquals(View.VISIBLE, list.visibility)
        // Turning the alarm fully on hides the weekly list, and choosing the schedule brings it
        // back; the schedule mode is the one that gets saved.
        a.findViewById<View>(R.id.ipcam_alarm_open).performClick()
        assertEquals(View.INVISIBLE, list.visibility)
        a.findViewById<View>(R.id.ipcam_alarm_schedule).performClick()
        assertEquals(View.VISIBLE, list.visibility)

        shadowOf(list).performItemClick(6)
        val dialog = shownDialog<AlertDialog>()
        (0..23).forEach { dialog.findViewById<View>(hour(it)).performClick() }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("已选择全天时段", waitFor { row(6)["title"]?.takeIf { it == "已选择全天时段" } })
        a.findViewById<View>(R.id.ipcam_save).performClick()
        toast("设置成功...")
        val saved = server.find("ipcamAlarmConfigs", "ddns", "door.cam.example")
        assertEquals(1, saved.get("status").asInt)
        // 21 words, three per day: Monday keeps 0,-65536,15, the next five days stay 0, and the
        // last day's three words are -1 because all 24 of its hours are now set.
        assertEquals("0,-65536,15," + "0,".repeat(15) + "-1,-1,-1,", saved.get("schedule").asString)
        // The same string is written to the camera row's armSchedule.
        assertEquals(saved.get("schedule").asString, server.find("ipcamCameras", "ddnsname", "door.cam.example").get("armSchedule").asString)

        // 后院 is offline, so saving reports a device error; 客厅 gets no alarm settings and the
        // screen finishes.
        open(AlarmActivity::class.java, "vi" to camera("后院")).findViewById<View>(R.id.ipcam_save).performClick()
        toast("连接设备出错，请重试...")
        assertTrue(open(AlarmActivity::class.java, "vi" to camera("客厅")).isFinishing)
        toast("该设备不支持告警设置")
    }

    /**
     * Looks up ipcam_hourN by reflection on the generated R.id, so the layout must define
     * ipcam_hour0 through ipcam_hour23.
     */
    private fun hour(h: Int) = R.id::class.java.getField("ipcam_hour$h").getInt(null)

    @Test
    fun weeklyScheduleEncodesEachHourAsANibble() {
        // Each day uses three Ints of eight 4-bit hours; hour h of day d is nibble h%8 of word
        // d*3+h/8. Monday's -65536 sets nibbles 4 to 7 of word 1 (hours 12 to 15), and 15 sets
        // nibble 0 of word 2 (hour 16).
        val c = AlarmConfig(1, "0,-65536,15," + "0,".repeat(18))
        assertEquals(listOf(12, 13, 14, 15, 16), (0..23).filter { c.isScheduled(0, it) })
        c.setScheduled(6, 23, true)
        c.setScheduled(0, 13, false)
        // Hour 23 is nibble 7 of the day's word 2, so only the top four bits are set, giving
        // 0xF0000000.
        assertEquals(0xF0000000.toInt(), c.getSchedule(6, 2))
        // A round trip through scheduleStr keeps both edits, including the cleared hour 13.
        val back = AlarmConfig(1, c.scheduleStr)
        assertEquals(listOf(12, 14, 15, 16), (0..23).filter { back.isScheduled(0, it) })
        assertTrue(back.isScheduled(6, 23))
        assertFalse(back.isScheduled(6, 22))
    }

    @Test
    fun settingsSaveTheAccountAndTheVideoTimeLimit() {
        // Set1Activity fills its account field from the username saved here.
        account.saveKeyValue("username", "camuser")
        val s = open(SetActivity::class.java)
        s.findViewById<View>(R.id.ipcam_account_settings).performClick()
        assertEquals(Set1Activity::class.java.name, started()!!.component!!.className)
        s.findViewById<View>(R.id.ipcam_video_settings).performClick()
        assertEquals(Set2Activity::class.java.name, started()!!.component!!.className)

        val one = open(Set1Activity::class.java)
        assertEquals("camuser", one.text(R.id.ipcam_account))
        one.findViewById<EditText>(R.id.ipcam_password).setText("new1")
        one.findViewById<View>(R.id.ipcam_save).performClick()
        toast("保存成功，重启应用后生效...")
        assertEquals("new1", account.getValueByKey("password"))

        val two = open(Set2Activity::class.java)
        // This test saved no time limit, so the 3 shown is what the screen shows by default.
        assertEquals("3", two.text(R.id.ipcam_time_out))
        two.findViewById<EditText>(R.id.ipcam_time_out).setText("5")
        two.findViewById<View>(R.id.ipcam_save).performClick()
        toast("保存成功...")
        assertEquals("5", account.getValueByKey("video_time_out"))
    }
}
