/*
 * Runs as a test so Robolectric supplies the application, its package manager and the shadow queue
 * of started activities. Only the first activity that the launch activity starts is built, so the
 * screen captured is the one reached in a single hop. NATIVE graphics mode makes root.draw render
 * real pixels into the bitmap. texts walks the laid-out view tree to collect what a user would
 * read.
 */
package com.melvitia.smartyc.gz

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvitia.smartyc.corelib.startBackend
import com.melvitia.smartyc.corelib.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of `README.md`'s start command: starts stubs/server, runs the app from the manifest's LAUNCHER
 * activity, lets the splash pass, then prints the activity showing and the texts on screen, and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = startBackend()
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage resolves the manifest's LAUNCHER activity. The !! fails if
        // there is none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        println("started ${splash.get().javaClass.name}")
        var activity: Activity = splash.get()
        val next = waitFor { shadowOf(app).nextStartedActivity }
        // If the launch activity starts nothing in time, it stays the activity that is shown.
        if (next != null) activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        val settled = System.currentTimeMillis() + 2000
        // waitFor's polling doubles as a two-second wait: the check stays null until the deadline
        // has passed.
        waitFor { if (System.currentTimeMillis() > settled) Unit else null }
        println("showing ${activity.javaClass.name}")
        val root = activity.window.decorView
        // The window is measured and laid out at 1080x1920 exactly, so both the printed texts and
        // the PNG reflect that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/screen.png")
        server.stop()
    }

    /**
     * Depth-first. A view that is not VISIBLE prunes its whole subtree, and TextView subclasses
     * such as Button and EditText contribute their text unless it is blank.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
