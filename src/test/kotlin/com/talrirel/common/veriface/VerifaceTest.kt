/*
 * Robolectric tests of the face-verification flow against the BackendTest server. setUp seeds a
 * token row and points VerifaceApi and HttpUtils at that server. Each test then drives the screens
 * through the VerifaceSteps helpers and checks result codes, extras, server rows, dialogs and
 * stored settings.
 */
package com.talrirel.common.veriface

import android.content.Context
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.google.gson.JsonObject
import com.melvitia.smartyc.corelib.BackendTest
import com.talrirel.common.veriface.idcard.ScanIdCardActivity
import com.talrirel.common.veriface.liveness.MotionLivenessActivity
import com.talrirel.common.veriface.liveness.util.Settings
import com.talrirel.common.veriface.network.HttpUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class VerifaceTest : BackendTest() {
    @Before
    fun setUp() {
        // This row holds the same token that VerifaceApi is given below, with expiresAt set as far
        // out as a Long allows.
        server.table("verifaceTokens").add(JsonObject().apply { addProperty("token", "t-1"); addProperty("expiresAt", Long.MAX_VALUE) })
        VerifaceApi.init("key", "secret")
        VerifaceApi.setToken("t-1")
        // A trailing '/' is cut from the base URL, so "x/" becomes "x".
        HttpUtils.setDomain(server.baseUrl().trimEnd('/'))
    }

    private fun idCardScreen() = Robolectric.buildActivity(IdCardActivityVeriface::class.java).setup().get()

    /**
     * ID card → liveness → server, each answer's screen: a match finishes with its check id; a mismatch, and
     * another failure (scan again), leave the card screen open.
     */
    @Test
    fun resultScreens() {
        val idCard = idCardScreen()
        // All three cases use the same name and number; only the liveness id changes what the
        // server answers.
        val (match, text) = scanAndCheck(idCard, "张三丰", "500118199001011234", "face-zsf-01")
        assertEquals("人脸识别成功", text)
        match.activity.click(R.id.btn_action)
        // The success screen's button also puts an int "id" extra, and that id has to name the row
        // the server stored for this scanned number.
        assertEquals(VerifaceBaseActivity.RESULT_CODE_COMPLETE, shadowOf(match.activity).resultCode)
        val id = shadowOf(match.activity).resultIntent.getIntExtra("id", -1)
        assertEquals("500118199001011234", server.find("verifaceChecks", "id", "$id").get("idNo").asString)
        // The default false in getBooleanExtra makes a missing "result" extra fail the check
        // below.
        match.back()
        assertTrue(idCard.isFinishing)
        assertTrue(shadowOf(idCard).resultIntent.getBooleanExtra("result", false))

        val again = idCardScreen()
        val (mismatch, failed) = scanAndCheck(again, "张三丰", "500118199001011234", "face-ls-01")
        assertEquals("人脸识别失败", failed)
        assertEquals("身份证信息与人脸数据不匹配", mismatch.activity.findViewById<TextView>(R.id.tv_result_desc).text.toString())
        mismatch.activity.click(R.id.btn_action)
        mismatch.back()
        // A mismatch still reports RESULT_CODE_COMPLETE, but with "result" false; the default true
        // makes a missing extra fail.
        assertFalse(again.isFinishing)
        assertEquals(VerifaceBaseActivity.RESULT_CODE_COMPLETE, shadowOf(again).resultCode)
        assertFalse(shadowOf(again).resultIntent.getBooleanExtra("result", true))

        val third = idCardScreen()
        // An empty liveness id gets back an error message, which is shown in place of a verdict.
        val (other, message) = scanAndCheck(third, "张三丰", "500118199001011234", "")
        assertEquals("缺少活体检测编号", message)
        other.activity.click(R.id.btn_action)
        other.back()
        assertFalse(third.isFinishing)
        // Here the button asks for another scan by returning RESULT_CODE_AGAIN rather than
        // COMPLETE.
        assertEquals(VerifaceBaseActivity.RESULT_CODE_AGAIN, shadowOf(third).resultCode)

        // Recreated (as on a rotation), the result screen keeps the server's reply.
        val replied = Robolectric.buildActivity(IdCardResultActivityVeriface::class.java).setup()
        // Feeds a reply straight into the result screen. Idling the main looper runs the work this
        // posts before the activity is recreated.
        replied.get().onSucceed(0, JSONObject("{\"code\": 200}"))
        shadowOf(Looper.getMainLooper()).idle()
        val recreated = replied.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(recreated.fragmentManager.findFragmentByTag(ResultFragment.TAG))
    }

    /** The vendor result codes: a scanner failure shows its message; a failed liveness closes the card without a match. */
    @Test
    fun scannerAndLivenessCodes() {
        val idCard = idCardScreen()
        // Result code 2 from the scanner is shown in a dialog as the camera error text.
        ScanIdCardActivity.startSacnIdCardActivity(idCard)
        shadowOf(idCard).receiveResult(shadowOf(idCard).nextStartedActivityForResult.intent, 2, null)
        assertEquals(idCard.getString(R.string.txt_error_idcard_camera), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        val result = Robolectric.buildActivity(IdCardResultActivityVeriface::class.java).setup().get()
        MotionLivenessActivity.startLivenessActivity(result)
        val liveness = shadowOf(result).nextStartedActivityForResult
        // A liveness result of 15 finishes the result screen without any check, so the
        // verifaceChecks table stays empty.
        shadowOf(result).receiveResult(liveness.intent, 15, null)
        assertTrue(result.isFinishing)
        assertEquals(0, server.table("verifaceChecks").size())
    }

    /** The motions asked for follow the "detectList" setting; the random sequence starts with a blink. */
    @Test
    fun livenessSequenceSettings() {
        val app = RuntimeEnvironment.getApplication()
        // With nothing stored, the sequence is 0, 1, 3, 2. Storing "NOD YAW" gives 3, 2, so NOD
        // maps to 3 and YAW to 2, kept in the stored order.
        assertArrayEquals(intArrayOf(0, 1, 3, 2), Settings.INSTANCE.getSequencesInt2(app))
        // commit() writes at once, so the next read sees the new list.
        app.getSharedPreferences("detectList", Context.MODE_PRIVATE).edit().putString("detectList", "NOD YAW").commit()
        assertArrayEquals(intArrayOf(3, 2), Settings.INSTANCE.getSequencesInt2(app))
        val liveness = Robolectric.buildActivity(MotionLivenessActivity::class.java).setup().get()
        assertEquals(2, liveness.findViewById<ViewPager>(R.id.liveness_motions).adapter!!.count)

        // Only the first entry is fixed, so the shuffled rest is compared after sorting.
        val random = Settings.INSTANCE.getSequencesInt(app)
        assertEquals(0, random[0])
        assertEquals(listOf(1, 2, 3), random.drop(1).sorted())

        assertEquals(2, Settings.INSTANCE.getDifficulty(app))
        // "comlexity" in the default preferences holds R.string.hell's text here, which raises the
        // difficulty from 2 to 4.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("comlexity", app.getString(R.string.hell)).commit()
        assertEquals(4, Settings.INSTANCE.getDifficulty(app))
    }
}
