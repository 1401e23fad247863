/*
 * Shared test helpers: startBackend runs stubs/server and repoints the app's clients at it,
 * BackendTest wraps each test with it, and waitFor runs the main looper in real time until a
 * condition holds. dialogAfter and shownDialog find dialogs through waitFor, and dragUp pulls a
 * RecyclerLayout to ask for its next page.
 */
package com.melvitia.smartyc.corelib

import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.lijieandroid.corelib.widget.RecyclerLayout
import java.time.Duration
import com.lijieandroid.corelib.http.ApiService
import com.melvitia.smartyc.corelib.http.FileApiService
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer

/**
 * Starts stubs/server on a free port of this machine and points the app at it the way a run does:
 * Setting.baseUrl and the veriface addresses are set, the service caches are cleared as the app does when it switches servers
 * (they outlive a test's Application), then the Application's own set-up runs again with it.
 */
fun startBackend(): StubServer {
    // Port 0 lets the system pick any free port.
    val server = StubServer.start(0)
    Setting.baseUrl = server.baseUrl()
    Setting.verifaceTokenUrl = server.baseUrl() + "veriface/getToken"
    Setting.verifaceDomain = server.baseUrl().trimEnd('/')
    // The caches are cleared before onCreate runs again, so the clients are rebuilt on the new
    // base URL instead of reusing old ones.
    ApiService.retrofitServiceCache.clear()
    FileApiService.retrofitServiceCache.clear()
    RuntimeEnvironment.getApplication().onCreate()
    return server
}

/** A test against stubs/server: started before each test, stopped after it with any dialog left open closed. */
abstract class BackendTest {
    /**
     * Assigned in startServer before each test runs.
     */
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = startBackend()
    }

    @After
    fun stopServer() {
        // A queue left open would go on polling the next test's server.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        server.stop()
    }
}

/**
 * Runs the main looper (frames included) in real time while the app's background work (Rx threads, HTTP) goes on,
 * until [check] gives a value or 10 s pass.
 */
fun <T> waitFor(check: () -> T?): T? {
    // The 10 s deadline is wall-clock time, not looper time.
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        // Moves the looper clock 20 ms, running posted and delayed tasks that fall due, including
        // frame callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // The first non-null result ends the wait.
        check()?.let { return it }
        // Gives background threads real time to deliver their results; each pass is about 70 ms,
        // so roughly 140 checks fit in 10 s.
        Thread.sleep(50)
    }
    return null
}

/** A dialog's title and content, "title|content" (either left out where the dialog has none). */
fun dialogText(d: Dialog) = listOf(R.id.title_text_view, R.id.content_text_view)
        .mapNotNull { d.findViewById<TextView>(it)?.text?.toString() }.joinToString("|")

/**
 * Does [action], then waits for a dialog shown after it whose title or content holds [text]: that very dialog,
 * whatever else is shown meanwhile (a late answer to an earlier test's screen shows its error on the current one).
 */
fun dialogAfter(text: String, action: () -> Unit): Dialog {
    // Dialogs shown before the action are skipped by their count, so an earlier dialog with the
    // same text cannot match.
    val before = ShadowDialog.getShownDialogs().size
    action()
    return waitFor { ShadowDialog.getShownDialogs().drop(before).firstOrNull { dialogText(it).contains(text) } }
            ?: throw AssertionError("no dialog with \"$text\"; shown: " + ShadowDialog.getShownDialogs().map { dialogText(it) })
}

/** Waits for the last shown dialog of type [T] that is still showing and passes [check], passing over any other. */
inline fun <reified T : Dialog> shownDialog(crossinline check: (T) -> Boolean = { true }): T =
        waitFor { ShadowDialog.getShownDialogs().lastOrNull { it is T && it.isShowing && check(it) } as T? }
                ?: throw AssertionError("no such ${T::class.java.simpleName} showing; shown: " + ShadowDialog.getShownDialogs().map { dialogText(it) })

/** Drags the list up past its end, as a finger asking for the next page. */
fun dragUp(list: RecyclerLayout) {
    // The list is brought to its last item and the looper given 100 ms for layout, so the drag
    // starts at the end of the list.
    list.recycleView.scrollToPosition(list.items.size - 1)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    val layout = list.refreshLayout
    // The drag starts at the middle of the refresh layout.
    val x = layout.width / 2f
    val y = layout.height / 2f
    val t = SystemClock.uptimeMillis()
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    // Five moves of 100 px upward, 10 ms apart, move the finger 500 px in all.
    for (i in 1..5) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 100, 0))
    // The finger lifts at 60 ms, still 500 px above where it started.
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 500, 0))
}
