/*
 * Checks HttpErrorHandle for two codes: a token code logs the user out and its dialog leads to
 * login, while a missing-password code shows nothing.
 */
package com.melvitia.smartyc.corelib

import android.os.Looper
import android.widget.TextView
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.http.HttpErrorHandle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HttpErrorHandleTest {

    @Test
    fun aTokenCodeLogsOutAndItsPromptAsksForLogin() {
        // A resumed activity gives the dialog a screen to show on.
        Robolectric.buildActivity(WebViewActivity::class.java).setup()
        // Code -2 carries the logout and code -1 the login request; both are subscribed before the
        // error is raised.
        val loggedOut = RxBus.toObservable<Any>(-2).test()
        val login = RxBus.toObservable<String>(-1).test()
        // The error is given as "code:message".
        val dialog = dialogAfter("你的登录已过期，请重新登录") { HttpErrorHandle.errorHandle("TOKEN_EXPIRED:登录已过期") }
        loggedOut.assertValueCount(1)
        // Confirming the dialog posts the code "TOKEN_EXPIRED" under -1 once the looper runs.
        dialog.findViewById<TextView>(R.id.confirm_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        login.assertValue("TOKEN_EXPIRED")
    }

    @Test
    fun noPasswordIsSilent() {
        Robolectric.buildActivity(WebViewActivity::class.java).setup()
        // Counted around the call: a late answer to an earlier test's screen may show its own error here.
        val shown = ShadowDialog.getShownDialogs().size
        HttpErrorHandle.errorHandle("NO_PASSWORD:未设置密码")
        // The count taken just before the call must not change, so no dialog was shown for this
        // code.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }
}
